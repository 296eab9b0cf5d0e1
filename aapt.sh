#!/usr/bin/env bash
# Does for Maven what the Android build tools would: unpacks the AARs into target/classes, makes R
# and the resource apk with Debian's aapt, and relocates the synthetics compiler plugin for kotlinc.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/r && mkdir -p $t/aar $t/r $t/classes/com/android/tools
res=() packages=app.beldelia.kotlinutils
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then packages+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2); fi
done

# aapt v1 reads none of these aapt2 forms
find $t/aar/*/res -name '*.xml' -exec sed -i -E \
    -e 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' \
    -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" (name="android:)|<attr \1|g' {} +
find $t/aar/material*/res/layout* -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$packages" -J $t/r -F $t/resources.ap_
find $t/r -name R.java | xargs javac -nowarn -encoding UTF-8 -source 8 -target 8 -d $t/classes 2>&1 | grep -v warning || true

cat > $t/classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=app.beldelia.filmy
END

echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $t/tools/rules.txt
java -cp "$t/tools/*" org.pantsbuild.jarjar.Main process $t/tools/rules.txt \
    $t/tools/kotlin-android-extensions-*.jar $t/tools/android-extensions.jar
