#!/usr/bin/env bash
# Resource step of the build (called by Maven in generate-sources): Debian's aapt builds R for the app and
# for every library package, and the resource APK that Robolectric reads; the AARs' classes join the build.
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"
BUILD="${1:-$BASE/target}"
AAR="$BUILD/aar"
mkdir -p "$BUILD/generated-sources/r" "$BUILD/classes" "$BUILD/test-classes/com/android/tools"

# 0. each AAR unpacked in its own folder
for f in "$BUILD"/aar-files/*.aar; do
  d="$AAR/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done

# 1. the AARs' res, with the three rewrites old aapt needs, and their package names
if [ ! -f "$BUILD/aar-res/.done" ]; then
  rm -rf "$BUILD/aar-res"
  python3 "$BASE/scripts/aar_res.py" "$AAR" "$BUILD/aar-res"
  touch "$BUILD/aar-res/.done"
fi

# 2. the AARs' classes (and bundled jars) go into the build's classes
if [ ! -f "$BUILD/classes/.aar-classes" ]; then
  for d in "$AAR"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -d "$BUILD/classes" -x 'META-INF/*' || true
    done
  done
  touch "$BUILD/classes/.aar-classes"
fi

# 3. aapt: R for every package and the resource APK (only when a resource or the manifest changed)
STAMP="$BUILD/resources.ap_"
if [ ! -f "$STAMP" ] || [ -n "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  args=()
  for r in "$BUILD"/aar-res/*/; do args+=(-S "$r"); done
  rm -rf "$BUILD/generated-sources/r"; mkdir -p "$BUILD/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$BUILD/generated-sources/r" -F "$STAMP.tmp" \
    --extra-packages "$(cat "$BUILD/aar-res/packages.txt")"
  mv "$STAMP.tmp" "$STAMP"
fi

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$STAMP
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.lordalin.my112
PROPS
