#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs copied to target/aar, puts their classes into
# target/classes, and compiles the app's and the AARs' resources with Debian's aapt into R.java
# (target/generated-sources/r) and target/resources.ap_ (read by Robolectric).
# With the argument "test" it only puts the classes of the test-scope AARs (target/test-aar) into
# target/test-classes.
set -e
cd "$(dirname "$0")"
T=target
if [ "$1" = test ]; then
    mkdir -p $T/test-classes
    for f in $T/test-aar/*.aar; do
        unzip -p "$f" classes.jar > $T/test-aar/classes.jar
        unzip -qo $T/test-aar/classes.jar -d $T/test-classes
    done
    rm -rf $T/test-aar/classes.jar $T/test-classes/META-INF
    exit 0
fi
mkdir -p $T/classes $T/generated-sources/r
res=""
pkgs=""
for f in $T/aar/*.aar; do
    d=$T/aar-unpacked/$(basename "$f" .aar)
    rm -rf "$d"
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
    done
    [ -d "$d/res" ] && res="$res -S $d/res"
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
    pkgs="$pkgs${pkgs:+:}$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
rm -rf $T/classes/META-INF
