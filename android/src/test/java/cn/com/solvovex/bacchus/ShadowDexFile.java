package cn.com.solvovex.bacchus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

/**
 * Robolectric has no dex file: this DexFile lists the classes of the folder the app's classes were loaded from,
 * as a dex lists the classes of its APK, so AnnotationProcessor.init runs unchanged.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws URISyntaxException {
        String self = "cn/com/solvovex/bacchus/BaseApplication.class";
        URL url = BaseApplication.class.getClassLoader().getResource(self);
        String path = new File(url.toURI()).getPath();
        File root = new File(path.substring(0, path.length() - self.length()));
        List<String> names = new ArrayList<>();
        list(root, "", names);
        return Collections.enumeration(names);
    }

    private static void list(File dir, String pkg, List<String> names) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                list(f, pkg + f.getName() + ".", names);
            } else if (f.getName().endsWith(".class")) {
                names.add(pkg + f.getName().substring(0, f.getName().length() - ".class".length()));
            }
        }
    }
}
