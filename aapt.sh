#!/bin/bash
# Build step of pom.xml: unpacks the AARs that Maven copied to target/dependency into
# target/classes, and makes R and target/res.apk with aapt.
set -e
cd target
rm -rf aar gen
mkdir -p aar gen classes
res=()
packages=()
for f in dependency/*.aar; do
	d=aar/$(basename "$f" .aar)
	unzip -qo "$f" -d "$d"
	[ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
	[ -d "$d/res" ] || continue
	# aapt reads no <id> element
	[ ! -f "$d/res/values/values.xml" ] || sed -i 's/<id name=/<item type="id" name=/g' "$d/res/values/values.xml"
	res+=(-S "$d/res")
	packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" -A ../src/main/assets \
	--auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F res.apk -J gen \
	--extra-packages "$(IFS=:; echo "${packages[*]}")"
