#!/usr/bin/env bash
# Android step of the plain-Maven build; run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AARs to target/aars (main) and target/test-aars (test).
#  1. unzips every AAR; its classes.jar and libs/*.jar go to target/classes (test AARs: target/test-classes)
#  2. aapt compiles src/main/res + every AAR's res/ into target/resources.ap_ and writes R.java
#     for the app package and for every AAR package that has resources (target/generated-sources/r)
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resource mode
# Needs: aapt and android-framework-res (apt-get install -y aapt android-framework-res), unzip.
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
T=$BASE/target
APP_PKG=com.evtano.meilleurescitations
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

# explode AAR_DIR UNPACK_DIR CLASSES_DIR
explode() {
  local aar d j
  rm -rf "$2" && mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=$2/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$3"; fi
    done
  done
}
explode "$T/aars" "$T/aar-unpacked" "$T/classes"
explode "$T/test-aars" "$T/test-aar-unpacked" "$T/test-classes"

# Resources of every AAR (overlays after the app's own res/, so the app wins) and their packages.
res_args=()
pkgs=()
for d in "$T"/aar-unpacked/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  -S "$RES" "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$T/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
