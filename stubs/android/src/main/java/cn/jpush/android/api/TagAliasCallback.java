// Stand-in for the JPush push SDK (cn.jpush.android.api.TagAliasCallback), which no registry serves.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to an alias or tag request: 0 means it was accepted.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
