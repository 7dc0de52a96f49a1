#!/usr/bin/env bash
# Makes R.java with Debian's aapt from src/main/res and the res of the AARs that android-libs
# unpacked, the resources.ap_ that Robolectric reads, and the test_config.properties that points
# Robolectric at them.
set -euo pipefail
root=$(cd "$1" && pwd)
target=$2
aars=$root/android-libs/target/aars
res=()
pkgs=()
for dir in "$aars"/*/; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    pkgs+=("$pkg")
    # androidx.core's attrs clash with support-compat's; its R comes from the same res there.
    if [ "$pkg" != androidx.core ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.brametro
PROPS
