#!/usr/bin/env bash
# Opens a real Eclipse IDE of the pom's release line, assembled from Maven Central, with the built
# LorroLin plug-in in it. Usage, after the build: bash eclipse.sh [WORKSPACE] (needs a DISPLAY).
set -e
cd "$(dirname "$0")"
ide=$PWD/target/ide
if [ ! -d "$ide/plugins" ]; then
	mvn -B -q dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$ide/jars"
	mkdir -p "$ide/plugins" "$ide/batik"
	for jar in "$ide"/jars/*.jar; do
		case "$(basename "$jar")" in
		# batik's plain jars become the one bundle org.apache.batik.css that the e4 CSS engine requires
		batik-*|xml-apis-ext-*|xmlgraphics-commons-*) unzip -qo "$jar" -x 'META-INF/*' -d "$ide/batik" || : ;;
		*) if unzip -p "$jar" META-INF/MANIFEST.MF | grep -q Bundle-SymbolicName; then cp "$jar" "$ide/plugins"; fi ;;
		esac
	done
	{
		printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.17.0\nDynamicImport-Package: *\nExport-Package: '
		(cd "$ide/batik" && find . -name '*.class' | xargs -n1 dirname | sort -u | cut -c3- | tr / . | sed 's/$/;version=1.17.0/' | paste -sd, | fold -w 60 | sed '1!s/^/ /')
	} > "$ide/batik.mf"
	jar cfm "$ide/plugins/org.apache.batik.css.jar" "$ide/batik.mf" -C "$ide/batik" .
	# org.eclipse.jdt.core.manipulation requires this bundle under another name
	printf 'Bundle-SymbolicName: org.commonmark-gfm-tables\n' > "$ide/gfm.mf"
	jar ufm "$ide"/plugins/commonmark-ext-gfm-tables-*.jar "$ide/gfm.mf" 2>/dev/null
fi
cp target/LorroLin-*-SNAPSHOT.jar "$ide/plugins/LorroLin.jar"
mkdir -p "$ide/configuration"
cd "$ide/plugins"
{
	printf 'eclipse.application=org.eclipse.ui.ide.workbench\nosgi.bundles.defaultStartLevel=4\nosgi.bundles='
	ls *.jar | grep -v '^org.eclipse.osgi-' | sed -e 's/^/reference\\:file\\:/' \
		-e 's/\(equinox.common\|felix.scr\|equinox.event\)-.*/&@2\\:start/' -e 's/core.runtime-.*/&@start/' | paste -sd,
} > "$ide/configuration/config.ini"
echo 'org.eclipse.ui/defaultPerspectiveId=org.eclipse.jdt.ui.JavaPerspective' > "$ide/customization.ini"
exec java -jar org.eclipse.equinox.launcher-*.jar -framework org.eclipse.osgi-*.jar -clean -configuration "$ide/configuration" -data "${1:-$HOME/lorroLin-workspace}" \
	-pluginCustomization "$ide/customization.ini" -consoleLog
