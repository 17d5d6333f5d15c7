// Run by gmavenplus in the initialize phase, in place of the Android Gradle plugin:
// 1. unpacks every AAR dependency under target/aar/ and puts its classes.jar on the classpath;
// 2. compiles and links the app's and the AARs' resources with Debian's aapt2 into
//    target/res/resources.ap_, writing the library packages' R classes to
//    target/generated-sources/r (the app's own R.java is hand-written; the ids stay pinned by
//    build/stable-ids.txt);
// 3. writes com/android/tools/test_config.properties, through which Robolectric finds the
//    manifest, the linked resources and the assets.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
def resDir = new File(target, 'res')
def rDir = new File(target, 'generated-sources/r')
def frameworkRes = project.properties['android.jar']

def run = { List<String> cmd ->
    def proc = cmd.execute()
    def out = new StringBuilder()
    proc.consumeProcessOutput(out, out)
    if (proc.waitFor() != 0) throw new RuntimeException("${cmd.take(3).join(' ')} failed:\n$out")
}

// 1. AARs
def jarHandler = new DefaultArtifactHandler('aar')
jarHandler.addedToClasspath = true
jarHandler.extension = 'jar'
def libraries = []
project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(aarDir, "${artifact.artifactId}-${artifact.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        new ZipFile(artifact.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { entry ->
                def out = new File(dir, entry.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(entry).bytes
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        new ZipOutputStream(new FileOutputStream(classes)).close()
    }
    artifact.file = classes
    artifact.artifactHandler = jarHandler
    libraries << dir
}
new File(target, 'classpath.txt').text = project.artifacts*.file.join(File.pathSeparator)

// 2. Resources
def apk = new File(resDir, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appRes = new File(base, 'src/main/res')
def assets = new File(base, 'src/main/assets')
def newest = ([manifest, new File(base, 'build/stable-ids.txt')] + (assets.listFiles() ?: []).toList() +
        appRes.listFiles().collectMany { it.listFiles().toList() })*.lastModified().max()
if (!apk.exists() || apk.lastModified() < newest) {
    resDir.mkdirs()
    def zips = []
    def packages = []
    libraries.each { dir ->
        def res = new File(dir, 'res')
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        if (!res.isDirectory() || !res.list()) return
        packages << pkg
        // framework-res.apk is API 29: it has no android:attr/lStar, which androidx.core declares.
        def values = new File(res, 'values/values.xml')
        if (values.exists() && values.text.contains('<attr name="android:lStar"/>')) {
            values.text = values.text.replace('<attr name="android:lStar"/>', '')
        }
        def zip = new File(resDir, "${dir.name}.zip")
        run(['aapt2', 'compile', '--dir', res.path, '-o', zip.path])
        zips << zip
    }
    def appZip = new File(resDir, 'app.zip')
    run(['aapt2', 'compile', '--dir', appRes.path, '-o', appZip.path])
    def javaOut = new File(resDir, 'java')
    javaOut.deleteDir()
    javaOut.mkdirs()
    def cmd = ['aapt2', 'link', '-I', frameworkRes, '--manifest', manifest.path, '-o', apk.path,
               '--java', javaOut.path, '--extra-packages', packages.unique().join(':'),
               '--auto-add-overlay', '--no-version-vectors', '--min-sdk-version', '26',
               '--target-sdk-version', '35', '--stable-ids', new File(base, 'build/stable-ids.txt').path]
    zips.each { cmd += ['-R', it.path] }
    cmd += ['-R', appZip.path]
    // Robolectric reads the app's assets from the linked apk, so they go in with -A.
    if (assets.isDirectory()) cmd += ['-A', assets.path]
    run(cmd)
    rDir.deleteDir()
    javaOut.eachFileRecurse { file ->
        if (!file.name.endsWith('.java')) return
        def relative = javaOut.toPath().relativize(file.toPath()).toString()
        // The app's R and the R classes given in src/main/java stay as they are.
        if (new File(base, "src/main/java/$relative").exists()) return
        def text = file.text
        if (relative == 'androidx/core/R.java') {
            def index = (text =~ /int ColorStateListItem_lStar=(\d+);/)[0][1]
            text = text.replace('public static final int ColorStateListItem_lStar=',
                    "public static final int ColorStateListItem_android_lStar=$index;\n" +
                            '    public static final int ColorStateListItem_lStar=')
        }
        def out = new File(rDir, relative)
        out.parentFile.mkdirs()
        out.text = text
    }
}

project.addCompileSourceRoot(rDir.path)
// Dagger runs when Hilt_LRCApp.java compiles (pom.xml, dagger-compile): removing its class makes
// every build write the component anew, so it follows changes to the modules and entry points.
new File(project.build.outputDirectory, 'com/alvobex/lrcplayer/Hilt_LRCApp.class').delete()

// 3. Robolectric's view of the app
def testConfig = new File(target, 'test-classes/com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = """android_merged_manifest=${manifest.path}
android_resource_apk=${apk.path}
android_merged_assets=${new File(base, 'src/main/assets').path}
android_custom_package=com.alvobex.lrcplayer
"""
