#!/usr/bin/env bash
# The AAR step of the build (run by the pom at generate-sources): unpacks the AARs that Maven
# copied to target/aar, puts their classes into target/classes, and has Debian's aapt build R
# (for the app and for each AAR's package) and target/resources.ap_ from every res/ folder.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
res=()
pkgs=()
for aar in "$out"/aar/*.aar; do
    dir="$out/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [[ -f $dir/classes.jar ]]; then unzip -qo "$dir/classes.jar" -d "$out/classes"; fi
    if [[ -d $dir/res ]]; then
        res+=(-S "$dir/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
