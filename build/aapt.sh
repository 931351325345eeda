#!/usr/bin/env bash
# Opens the support library AARs that Maven copied to target/aar, puts their classes on the class path
# (androidx.test's on the test class path) and has Debian's aapt write R for the app and every AAR package,
# and the compiled resources that Robolectric loads (its test_config.properties points at them).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar-x/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "../../../$aar")
        out="$t/classes"
        case "$name" in androidx.test.*) out="$t/test-classes";; esac
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$j" ] && (cd "$out" && jar xf "../../$j")
        done
        rm -rf "$out/META-INF"
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -d "$dir/res" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.nortarex.pora.mediaplayer.videoplayer.xxplayer
PROPS
