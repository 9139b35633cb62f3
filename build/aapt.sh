#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, or target/test-classes for the
# test-only ones; assets merged), then links the app's resources with theirs through Debian's aapt: R.java for the
# app and each library package, the resources .ap_ file, and the config Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=(); pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  unzip -qo "$a" -d "$d"
  case "$n" in monitor-*|espresso-*) out=$T/test-classes;; *) out=$T/classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/$T/assets
android_custom_package=com.cyvenia.DentalRecord
PROPS
