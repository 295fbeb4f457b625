#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars, target/test-aars): their classes go to
# target/classes (the test ones to target/test-aar-classes, on surefire's class path); then
# Debian's aapt makes R for the app and for each library from src/main/res and the AARs' res,
# and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=(-S src/main/res) packages=()
for aar in "$t"/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$t/classes"; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$t"/test-aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$t/test-aar-classes"; fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra" > "$t/aapt.log" 2>&1 \
    || { cat "$t/aapt.log"; exit 1; }
grep -v 'nothing matches overlay file' "$t/aapt.log" || true

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lanravel.voxwebmusic
EOF
