#!/usr/bin/env bash
# Builds the resource table and the library R classes with Debian's aapt, pinning the ids of the
# committed R.java, and puts the unpacked AARs' classes on the class path (target/classes).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aars
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $AARS; mkdir -p $AARS
for a in $T/aar-files/*.aar; do
  unzip -qo "$a" -d "$AARS/$(basename "$a" .aar)"
done

# aapt 10 rejects <id name="x"/> in some AARs' values.
grep -rl '<id name=' $AARS/*/res 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'

# The app's resources plus a public.xml that gives every entry of R.java its id (aapt declares
# the layouts' ids too late for public.xml, so each id is declared here as well).
rm -rf $T/app-res
cp -r src/main/res $T/app-res
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '/static final class/ { t = $5 }
       /public static final int/ { split($5, a, "="); n = a[1]; v = a[2]; sub(";", "", v)
         if (t == "style") gsub("_", ".", n)
         if (t == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", n
         printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", t, n, v }' \
    src/main/java/au/com/garsaro/inventory/R.java
  echo '</resources>'
} > $T/app-res/values/public.xml

res_args=(-S $T/app-res)
packages=()
for d in $AARS/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && packages+=("$p")
done

rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r $T/classes
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -I $FRAMEWORK -F $T/resources.ap_
# The app's own R is the committed one.
rm -f $T/generated-sources/r/au/com/garsaro/inventory/R.java

for j in $AARS/*/classes.jar; do
  unzip -qo "$j" -d $T/classes
done
