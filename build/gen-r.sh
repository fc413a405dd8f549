#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, compiles the app's and every library's resources with aapt
# (one R id space), and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
APP=002_rensarix/src/main
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" && mkdir -p "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=() PKGS=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
if [ -d "$APP/assets" ]; then ASSETS=(-A "$APP/assets"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$T/generated-sources/r" -M "$APP/AndroidManifest.xml" \
  -S "$APP/res" "${RES[@]}" "${ASSETS[@]}" -I "$FW" ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
{
  echo "android_merged_manifest=$PWD/$APP/AndroidManifest.xml"
  echo "android_resource_apk=$(realpath "$T")/resources.ap_"
  echo "android_custom_package=com.rensarix.nativereflect"
  if [ -d "$APP/assets" ]; then echo "android_merged_assets=$PWD/$APP/assets"; fi
} > "$T"/test-classes/com/android/tools/test_config.properties
