#!/usr/bin/env bash
# Android resources with Debian's aapt, run by Maven before compiling (see pom.xml).
# - unpacks each AAR that Maven copied to target/aars and puts its classes.jar and libs/*.jar into target/classes (test AARs into
#   target/test-classes), since Maven puts no AAR on a classpath;
# - merges the app's res with every library's res, writes R (final ids) for the app and for each
#   library package into target/generated-sources/r, and packs manifest, resources and assets into
#   target/resources.ap_;
# - tells Robolectric where that apk is (com/android/tools/test_config.properties).
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
t=$PWD/target

unjar() { # dir-of-aars destination: unpacks each AAR beside itself, then its jars
    for file in "$1"/*.aar; do
        aar=${file%.aar}/
        rm -rf "$aar" && unzip -qo "$file" -d "$aar"
        for jar in "$aar"classes.jar "$aar"libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
        done
    done
    return 0
}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools"
unjar "$t/aars" "$t/classes"
[ -d "$t/test-aars" ] && unjar "$t/test-aars" "$t/test-classes"

# aapt v1 rejects a few newer constructs in library res: rewrite them in copies.
rm -rf "$t/lib-res" && mkdir -p "$t/lib-res"
res_args=(-S src/main/res)
packages=()
enum_attrs=
for aar in "$t"/aars/*/; do
    name=$(basename "$aar")
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
    cp -r "$aar/res" "$t/lib-res/$name"
    find "$t/lib-res/$name" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$t/lib-res/$name" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    # nor an attr with enum/flag values defined twice: where an earlier library defines it, refer to it
    enum_attrs=$enum_attrs find "$t/lib-res/$name" -path '*/values*/*.xml' -exec perl -0pi -e \
        'BEGIN { %seen = map { $_ => 1 } split " ", $ENV{enum_attrs} }
         s#<attr [^>]*?\bname="(\w+)"[^>]*(?<!/)>.*?</attr>#$seen{$1} ? qq(<attr name="$1"/>) : $&#gse' {} +
    enum_attrs+=" $(find "$t/lib-res/$name" -path '*/values*/*.xml' -exec perl -0ne \
        'print "$1 " while /<attr [^>]*?\bname="(\w+)"[^>]*(?<!\/)>/g' {} +)"
    res_args+=(-S "$t/lib-res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done

rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I "$framework" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

echo "android_resource_apk=$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
