#!/usr/bin/env bash
# R classes and the resources .ap_ by Debian's aapt, from src/main/res and the AARs' res
# (unpacked by libs/unpack-aars.sh), for every R package that the built code uses; then the
# test_config.properties that Robolectric reads.
# Usage: aapt.sh <project root> <app target dir>
set -e
root="$1"; target="$2"
aars="$root/libs/target/aar-res"
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen" "$target/test-classes/com/android/tools"
# R classes that stand as files keep theirs: aapt makes none for those packages.
own=$(cd "$root/src/main/java" && find . -name R.java | sed 's|^\./||; s|/R\.java$||; s|/|.|g')
# The R packages the code uses: imported ones, and the packages of files that use R unimported.
used=$( (grep -rhoE '^import [a-z][a-zA-Z0-9_.]*\.R(\.[a-z]+)?;?$' "$root/src/main/java" "$root/stubs" 2>/dev/null \
          | sed -E 's/^import //; s/;$//; s/\.R(\.[a-z]+)?$//'
        grep -rlE '(^|[^.a-zA-Z0-9_])R\.[a-z]+\.' "$root/src/main/java" 2>/dev/null | xargs -r grep -LE '^import [a-z][a-zA-Z0-9_.]*\.R(\.[a-z]+)?;?$' \
          | xargs -r sed -s -n -E '1,5s/^package ([a-zA-Z0-9_.]+);?$/\1/p'
        cat "$aars/packages.txt") | sort -u)
extra=$(comm -23 <(echo "$used") <(echo "$own" | sort -u) | grep -vx 'com.ss.android.eyeu' | paste -sd: -)
args=()
for d in "$aars"/*/res; do args+=(-S "$d"); done
assets=()
if [ -d "$root/src/main/assets" ]; then
    # Debian's aapt refuses non-ASCII file names: it packs a copy without them, and those are
    # added to the .ap_, where Robolectric reads assets, after it.
    rm -rf "$target/aapt-assets"; cp -r "$root/src/main/assets" "$target/aapt-assets"
    LC_ALL=C find "$target/aapt-assets" -name '*[! -~]*' -delete
    assets=(-A "$target/aapt-assets")
fi
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${args[@]}" "${assets[@]}" --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
python3 - "$root/src/main" "$target/resources.ap_" <<'PY'
import os, sys, zipfile
main, apk = sys.argv[1:]
with zipfile.ZipFile(apk, "a") as z:  # stored, with the UTF-8 name flag that Robolectric reads
    for folder, _, files in os.walk(os.path.join(main, "assets")):
        for name in files:
            if not name.isascii():
                z.write(os.path.join(folder, name), os.path.relpath(os.path.join(folder, name), main))
PY
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ss.android.eyeu
PROPS
