#!/usr/bin/env bash
# Runs Debian's aapt over the app's resources and those of every unpacked AAR:
# makes com.netease.camera.R and the libraries' R classes, the resource apk that
# Robolectric loads, extracts each AAR's classes.jar into target/classes and writes
# com/android/tools/test_config.properties.  Usage: aapt.sh <target dir> <R source dir>
set -euo pipefail
target=$1; gen=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen" "$target/classes/com/android/tools"
res_args=(); pkgs=()
for a in "$target"/aar-files/*.aar; do
  d="$target/aars/$(basename "$a" .aar)"
  [ "$d" -nt "$a" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
done
for d in "$target"/aars/*/; do
  [ -f "$d/classes.jar" ] && (cd "$target/classes" && unzip -qqo "$d/classes.jar" -x "META-INF/*" || [ $? -eq 11 ])
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I "$fw" ${extra:+--extra-packages "$extra"} -J "$gen" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.netease.camera
PROPS
