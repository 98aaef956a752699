#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here.
#   main: unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes
#         and makes R and target/resources.ap_ with Debian's aapt.
#   test: unpacks the test-only AARs into target/test-classes and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # folder of AARs, folder to unpack into, folder for their classes
    mkdir -p "$2" "$3"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$2/$(basename "$aar" .aar)
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && (cd "$3" && jar xf "$jar")
            done
            rm -rf "$3/META-INF"
        fi
    done
}

case "$1" in
main)
    unpack "$target/aars" "$target/aar" "$target/classes"
    stamp=$target/resources.ap_
    if [ -e "$stamp" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$target/aar" -newer "$stamp" -print -quit)" ]; then
        exit 0
    fi
    args=(-S src/main/res)
    packages=()
    for dir in "$target"/aar/*/; do
        [ -d "$dir/res" ] && args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
    mkdir -p "$target/generated-sources/r"
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
        -I "$framework" -J "$target/generated-sources/r" \
        --custom-package com.eldatro.weatherlive.pro \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -F "$stamp"
    ;;
test)
    unpack "$target/test-aars" "$target/test-aar" "$target/test-classes"
    config=$target/test-classes/com/android/tools
    mkdir -p "$config"
    {
        echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
        echo "android_resource_apk=$target/resources.ap_"
        echo "android_custom_package=com.eldatro.weatherlive.pro"
    } > "$config/test_config.properties"
    ;;
esac
