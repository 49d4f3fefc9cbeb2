/*
 * Wraps a directory File and creates it on disk, including any parents, only when getDir is
 * called. Building a child calls getDir on the parent, so the parent directory is created at that
 * moment.
 */
package app.storage;

import android.support.annotation.NonNull;

import java.io.File;

public class CacheDir {

public File dir;

    public CacheDir(@NonNull File dir){
        this.dir = dir;
    }

    @NonNull
    public File getDir() {
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    public CacheDir(@NonNull CacheDir root, @NonNull String name){
        this.dir = new File(root.getDir(), name);
    }
    @NonNull
    public CacheDir child(@NonNull String name){
        return new CacheDir(this, name);
    }
}
