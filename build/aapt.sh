#!/bin/bash
# Builds the app's resources with Debian's aapt: target/app.apk (resources and assets, read by Robolectric)
# and the libraries' R classes, with the AARs' classes unpacked into target/classes.
set -e
T=target
rm -rf $T/aar-x $T/generated-r
mkdir -p $T/aar-x $T/generated-r $T/classes
res=()
pkgs=()
for aar in $T/aars/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/app.apk
rm $T/generated-r/com/melbetro/champ/R.java
