#!/usr/bin/env bash
# ButterKnife's two generations, a build-only step run after javac (process-classes).
# Generation 7 (7.0.1: @Bind, checked-in $$ViewBinder) compiles with javac against butterknife
# 7.0.1, which stays on the class path as butterknife.*. Here its processor makes the binders that
# are not checked in. Generation 8 (@BindView, _ViewBinding, Unbinder, internal.Utils): javac
# leaves those files out (the compiler plugin's excludes); here they compile against ButterKnife
# 8.8.1, its processor makes the binders that are not checked in, and jarjar moves butterknife.**
# to butterknife8.** in those classes and in ButterKnife 8 itself, into target/classes. So both
# ButterKnife classes stand side by side and each binds its own generation at run time.
# Usage: butterknife.sh <project root> <app target dir>
set -e
root="$1"; target="$2"; work="$target/butterknife"; lib="$work/lib"; src="$root/src/main/java"
cp=$(tr ':' '\n' < "$work/compile.cp" | grep -v '/butterknife-7' | paste -sd:)
bk7=$(tr ':' '\n' < "$work/compile.cp" | grep '/butterknife-7')
opens=(); for p in code tree util processing; do opens+=("-J--add-opens=jdk.compiler/com.sun.tools.javac.$p=ALL-UNNAMED"); done
# Runs one generation's processor over its files; keeps the binders that are not checked in.
process() { # <processor path> <gen dir> <class path> <files...>
    local pp="$1" gen="$2" classpath="$3"; shift 3
    rm -rf "$gen"; mkdir -p "$gen"
    javac "${opens[@]}" -nowarn --release 8 -proc:only -processorpath "$pp" -s "$gen" -cp "$classpath" "$@"
    (cd "$gen" && find . -name '*.java' | while read -r f; do [ ! -f "$src/$f" ] || rm "$f"; done)
}
gen7=$(grep -rlE '^import butterknife\.Bind;' "$src" --include=*.java || true)
if [ -n "$gen7" ]; then
    process "$bk7" "$work/gen7" "$target/classes:$bk7:$cp" $gen7
    made=$(find "$work/gen7" -name '*.java')
    [ -z "$made" ] || javac -nowarn --release 8 -proc:none -d "$target/classes" -cp "$target/classes:$bk7:$cp" $made
fi
gen8=$(grep -rlE '^import butterknife\.(BindView|Unbinder|internal\.Utils);' "$src" --include=*.java || true)
# with them, the files that javac leaves out for them (the compiler plugin's excludes in app/pom.xml: their hosts)
gen8=$( (echo "$gen8"; cd "$src" && for g in $(sed -n 's:.*<exclude>\(.*\)</exclude>.*:\1:p' "$root/app/pom.xml"); do
    [ -f "$g" ] && echo "$src/$g"; done) | grep -v '^$' | sort -u)
[ -n "$gen8" ] || exit 0
rm -rf "$work/aar" "$work/classes8"; mkdir -p "$work/aar" "$work/classes8"
unzip -q -o "$lib/butterknife-8.8.1.aar" classes.jar -d "$work/aar"
bk8="$work/aar/classes.jar:$lib/butterknife-annotations-8.8.1.jar"
process "$lib/butterknife-compiler-8.8.1.jar:$lib/butterknife-annotations-8.8.1.jar:$lib/javapoet-1.9.0.jar:$lib/auto-common-0.8.jar:$lib/guava-19.0.jar" \
    "$work/gen8" "$target/classes:$bk8:$cp" $(echo "$gen8" | grep -v '_ViewBinding\.java$')
javac -nowarn --release 8 -proc:none -d "$work/classes8" -cp "$target/classes:$bk8:$cp" $gen8 $(find "$work/gen8" -name '*.java')
(cd "$work/classes8" && unzip -q -o "$work/aar/classes.jar" 'butterknife/*' && unzip -q -o "$lib/butterknife-annotations-8.8.1.jar" 'butterknife/*' \
    && rm -f ../gen8.jar && jar cf ../gen8.jar .)
echo 'rule butterknife.** butterknife8.@1' > "$work/rules.txt"
java -cp "$lib/jarjar-1.7.2.jar:$lib/asm-7.0.jar:$lib/asm-commons-7.0.jar:$lib/asm-tree-7.0.jar:$lib/asm-analysis-7.0.jar" \
    org.pantsbuild.jarjar.Main process "$work/rules.txt" "$work/gen8.jar" "$work/gen8-relocated.jar"
(cd "$target/classes" && unzip -q -o "$work/gen8-relocated.jar" -x 'META-INF/*')
