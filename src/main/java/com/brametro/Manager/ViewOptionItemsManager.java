/*
 * Shows a single-choice list dialog built from popup_view_option_items and reports the chosen row
 * to a ViewOptionSaveListener. showViewOptionItemsPopup stores the context, items and dialog in
 * fields, and the click listeners later read them. A row click records selectedPosition and
 * highlights that row through ListPopupAdapter; save passes the position on and closes the dialog,
 * while cancel only closes it. Nothing here resets selectedPosition, so a reused instance starts a
 * new popup with its previous position.
 */
package com.brametro.Manager;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brametro.Adapters.ListPopupAdapter;
import com.brametro.R;
import com.brametro.Utils.CommonUtil;

import java.util.ArrayList;

public class ViewOptionItemsManager {
	Context context;
	public ViewOptionSaveListener viewOptionSaveListener;
	private AlertDialog dialog;
	public int selectedPosition=-1;
	public ArrayList<Object> items;
	private ListPopupAdapter listPopupAdapter;


	public void setViewOptionSaveListener(ViewOptionSaveListener viewOptionSaveListener) {
		this.viewOptionSaveListener = viewOptionSaveListener;
	}

	public void showViewOptionItemsPopup(Context context, String title ,ArrayList<Object> items) {

		// A null list only shows a retry toast; no dialog is built and the stored fields keep
		// their earlier values.
		if (items==null){
			Toast.makeText(context, "잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		this.context=context;
		this.items=items;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.popup_view_option_items, null);
		builder.setView(view);
		dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvTitle=(TextView) view.findViewById(R.id.tv_title);
		ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
		Button btnSave = (Button) view.findViewById(R.id.btn_save);
		ListView lvItems=(ListView) view.findViewById(R.id.lv_items);
		LinearLayout llLvContainer=(LinearLayout) view.findViewById(R.id.ll_lv_container);

		tvTitle.setText(title);


		// Rows are reckoned at 46 each against a limit of 360. For example, 8 items give 368, so
		// the container height is fixed at getPx(context, 360); 7 items give 322, so the layout's
		// own height is kept.
		if ((items.size()*46)>360){
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							CommonUtil.getPx(context, 360));
			llLvContainer.setLayoutParams(params);
		}

		listPopupAdapter =new ListPopupAdapter(context, items);
		lvItems.setAdapter(listPopupAdapter);

		lvItems.setOnItemClickListener(itemClickListener);


		btnSave.setOnClickListener(viewOptionItemSaveListener);
		ivCancel.setOnClickListener(cancelListener);

		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The width is applied to the window attributes once the dialog is shown, as 300 converted
		// by getPx.
		params.width = CommonUtil.getPx(context, 300);
		dialog.getWindow().setAttributes(params);
	}

	//선택 완료 버튼 클릭 이벤트
	View.OnClickListener viewOptionItemSaveListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A value of -1 means no row has been clicked yet, so save only shows a guide toast
			// and leaves the dialog open.
			if (selectedPosition==-1){
				Toast.makeText(context, R.string.message_view_option_item_select_guide, Toast.LENGTH_LONG).show();
			}else{
				// The listener is called without a null check, so setViewOptionSaveListener must
				// be called before save is pressed with a row chosen.
				viewOptionSaveListener.onSave(selectedPosition);
				dialog.dismiss();
			}
		}
	};

	//리스트 아이템 클릭 이벤트
	AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedPosition=position;
			listPopupAdapter.setSelection(position);
		}
	};

	//취소 버튼 클릭 이벤트
	View.OnClickListener cancelListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	public interface ViewOptionSaveListener{
		void onSave(int selectedPosition);
	}
}
