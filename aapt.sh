#!/bin/sh
# Unpacks the support library's AARs (their classes to the class path, their res/ to aapt) and
# makes R with Debian's aapt. Run by Maven in generate-sources, from the project folder.
set -e
T=target
RES=""
PKGS="com.mikepenz.iconics"
for aar in $T/aar/*/*.aar; do
    [ -f "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        $T/aar/test/*) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    mkdir -p "$out"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$out" = "$T/classes" ] || continue
    [ -d "$dir/res" ] && RES="$RES -S $dir/res"
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        PKGS="$PKGS:$pkg"
    fi
done
mkdir -p $T/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
    -J $T/r -F $T/resources.ap_
