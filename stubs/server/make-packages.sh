#!/bin/sh
# Builds the small package files of files/ that the stand-in server serves for game downloads
# (an APK per area, an XAPK with an OBB, a split-APK bundle) and the app's own update APK.
# Each APK is a real, unsigned APK holding only its manifest (aapt; not an installable app).
# Run from stubs/server: sh make-packages.sh
set -e
FW=/usr/share/android-framework-res/framework-res.apk
T=$(mktemp -d)
apk() { # apk <out> <package> <versionCode> [split]
    printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s"%s android:versionCode="%s" android:versionName="%s"><application android:hasCode="false" /></manifest>\n' \
        "$2" "${4:+ split=\"$4\"}" "$3" "$3" > "$T/AndroidManifest.xml"
    aapt package -f -M "$T/AndroidManifest.xml" -I "$FW" -F "$1"
}
apk files/com.example.skyraiders_120.apk com.example.skyraiders 120
apk files/com.example.skyraiders.asia_118.apk com.example.skyraiders.asia 118
apk files/com.example.roadkings_35.apk com.example.roadkings 35
apk files/com.example.castletactics_7.apk com.example.castletactics 7
apk files/com.example.dungeontales_220.apk com.example.dungeontales 220
apk files/tun-5.7.24.apk com.symero.tun 572400
# XAPK: the APK, its OBB under Android/obb/<package>/, manifest.json
mkdir -p "$T/x/Android/obb/com.example.neonarena"
apk "$T/x/com.example.neonarena.apk" com.example.neonarena 9
head -c 4096 /dev/zero | tr '\0' 'o' > "$T/x/Android/obb/com.example.neonarena/main.9.com.example.neonarena.obb"
printf '{"package_name":"com.example.neonarena","version_code":"9","split_apks":[{"file":"com.example.neonarena.apk","id":"base"}]}\n' > "$T/x/manifest.json"
rm -f files/com.example.neonarena_9.xapk
(cd "$T/x" && zip -q -r -X - manifest.json com.example.neonarena.apk Android) > files/com.example.neonarena_9.xapk
# APKS: base and one split APK
mkdir -p "$T/s"
apk "$T/s/base.apk" com.example.pixelquest 14
apk "$T/s/split_config.arm64_v8a.apk" com.example.pixelquest 14 config.arm64_v8a
rm -f files/com.example.pixelquest_14.apks
(cd "$T/s" && zip -q -X - base.apk split_config.arm64_v8a.apk) > files/com.example.pixelquest_14.apks
rm -rf "$T"
