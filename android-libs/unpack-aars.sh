#!/usr/bin/env bash
# Unpacks each AAR in <target>/aar-files into <target>/aars/<name> and lays its classes.jar (and any
# jar under its libs/) into <target>/classes.
set -euo pipefail
target=$1
stamp=$target/aars/.unpacked
if [ -f "$stamp" ] && [ -z "$(find "$target/aar-files" -newer "$stamp")" ]; then
    exit 0
fi
rm -rf "$target/aars"
mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    python3 -m zipfile -e "$aar" "$target/aars/$name"
    for jar in "$target/aars/$name/classes.jar" "$target/aars/$name"/libs/*.jar; do
        if [ -f "$jar" ]; then python3 -m zipfile -e "$jar" "$target/classes"; fi
    done
done
touch "$stamp"
