#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the classes of the AARs that
# maven-dependency-plugin copied to target/aars on the class path (androidx.* test AARs that
# Robolectric brings go to test-classes), then makes R and the compiled resources with Debian's
# aapt from src/main/res and the AARs' res/.
# Arguments: build directory, folder for the generated R, path of the resource package to write.
set -euo pipefail
target=$1
rdir=$2
apk=$3
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$rdir"

res=()
pkgs=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-exploded/$name
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case $name in
        androidx.*) out=$target/test-classes ;;
        *) out=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qo "$jar" -d "$out"
        fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$out" = "$target/classes" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$rdir" -F "$apk"
