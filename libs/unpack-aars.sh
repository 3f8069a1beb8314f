#!/usr/bin/env bash
# Unpacks each AAR in $1/aars: classes.jar (and libs/*.jar) into $1/classes, res/ into
# $1/aar-res/<name>/res, and lists each AAR's package (for aapt's --extra-packages) in
# $1/aar-res/packages.txt. androidx.test's monitor goes to $1/test-classes (tests only).
set -e
target="$1"
rm -rf "$target/aar-res" "$target/aar-unpacked"
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/aar-unpacked"
: > "$target/aar-res/packages.txt"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    out="$target/classes"
    case "$name" in androidx.test.*) out="$target/test-classes" ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        mkdir -p "$target/aar-res/$name"
        cp -r "$dir/res" "$target/aar-res/$name/res"
        sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/aar-res/packages.txt"
    fi
done
