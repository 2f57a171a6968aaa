// Maven resolves AARs but puts none on a class path: unpack each one, point the artifact at its
// classes.jar, then let aapt build one resource table and the R classes of every library.
import groovy.ant.AntBuilder
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def genDir = new File(project.properties['gen.dir'])
def ant = new AntBuilder()
def resDirs = []
def packages = []

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        ant.unzip(src: a.file, dest: dir)
        // aapt 1 reads neither <id name=..> nor the API 31 attribute android:lStar.
        def resRoot = new File(dir, 'res')
        if (resRoot.isDirectory()) resRoot.eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) {
                def text = f.text
                def fixed = text.replaceAll(/<id name=/, '<item type="id" name=').replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                if (fixed != text) f.text = fixed
            }
        }
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        resDirs << res
        def rTxt = new File(dir, 'R.txt')
        if (rTxt.exists() && rTxt.length() > 0) {
            packages << new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
        }
    }
    a.file = new File(dir, 'classes.jar')
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    a.artifactHandler = handler
}

genDir.mkdirs()
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', genDir.path,
        '-F', new File(target, 'resources.ap_').path, '--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def out = new StringBuffer()
proc.consumeProcessOutput(out, out)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + out)
// The committed R.java is the app's R; public.xml keeps its ids.
new File(genDir, 'com/eldenix/app/R.java').delete()
project.addCompileSourceRoot(genDir.path)

// Robolectric reads the resource table through this file on the test class path.
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${new File(target, 'resources.ap_').path}\nandroid_custom_package=com.eldenix.app\n"
