#!/usr/bin/env bash
# Build steps that Maven has no plugin for here: unpack the AARs that copy-dependencies left in
# target/aars, link the resources with Debian's aapt, and build the libFREEVPN stand-in.
# Argument: the JDK home (for the JNI headers).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes/com/android/tools $t/generated-sources/r $t/native
res=()
pkgs=
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "${pkgs#:}" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.free.superfast.vpn.proxy
PROPS
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" stubs/native/FREEVPN.c -o $t/native/libFREEVPN.so
