#!/usr/bin/env bash
# Build step run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks
# the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes, and links their res with the app's src/main/res by Debian's aapt2 into
# target/resources.ap_, which Robolectric loads. The app's ids are pinned to the numbers in
# src/main/java/com/telnelio/pro/R.java (the app's R); aapt2's own R.java for the app is dropped.
set -euo pipefail
export LC_ALL=C
base=$1
t=$base/target
rm -rf "$t/aar-x" "$t/gen"
mkdir -p "$t/aar-x" "$t/gen" "$t/classes" "$t/test-classes/com/android/tools"

overlays=()
packages=()
for aar in "$t"/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'; fi
    done
    if [ -d "$d/res" ]; then
        aapt2 compile --dir "$d/res" -o "$d/res.zip"
        overlays+=(-R "$d/res.zip")
        # Only libraries with resources of their own get an R class.
        if [ -s "$d/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    fi
done

# R.java's numbers as aapt2 stable ids; a style's dots are underscores in R.java.
awk '/ class / { type = $5 }
     / int / { name = $4; id = $6; sub(";", "", id)
               if (type == "style") gsub("_", ".", name)
               printf "com.telnelio.pro:%s/%s = 0x%08x\n", type, name, id }' \
    "$base/src/main/java/com/telnelio/pro/R.java" > "$t/stable-ids.txt"

aapt2 compile --dir "$base/src/main/res" -o "$t/app-res.zip"
aapt2 link -o "$t/resources.ap_" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --manifest "$base/src/main/AndroidManifest.xml" \
    --java "$t/gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --stable-ids "$t/stable-ids.txt" --auto-add-overlay \
    "${overlays[@]}" -R "$t/app-res.zip"

# Every resource the app has must carry the id R.java gives it.
awk '/ class / { type = $5 } / int / { print type "/" $4, sprintf("0x%08x", $6) }' \
    "$base/src/main/java/com/telnelio/pro/R.java" | sort > "$t/ids-wanted.txt"
sed -n 's/.* class \([a-z]*\) .*/class \1/p; s/.* int \([A-Za-z0-9_]*\)=\(0x[0-9a-f]*\);/\1 \2/p' \
    "$t/gen/com/telnelio/pro/R.java" | awk '$1 == "class" { type = $2; next } { print type "/" $1, $2 }' \
    | sort > "$t/ids-made.txt"
wrong=$(join "$t/ids-wanted.txt" "$t/ids-made.txt" | awk '$2 != $3')
if [ -n "$wrong" ]; then
    echo "Resources whose id differs from R.java (name, R.java, aapt2):" >&2
    echo "$wrong" >&2
    exit 1
fi
rm "$t/gen/com/telnelio/pro/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.telnelio.pro
PROPS
