/*
 * Registry that maps numeric ids and ShareTargetType values to the single instance of each target,
 * filled once in the static initializer. getTargetById() turns an id into a type, falling back to
 * EMPTY for unknown ids, and getTarget() looks that type up; getNorratiaTarget() casts the
 * NORRATIA entry.
 */
package com.norratia.android.share;

import android.util.SparseArray;

import java.util.HashMap;

public final class ShareTargets
{
    /**
     * Maps numeric target ids to types; NORRATIA has no id and is reachable only by type.
     */
    private static SparseArray<ShareTargetType> idToType;
    /**
     * Every enum constant has an entry here, so getTarget() returns a target for any non-null
     * type.
     */
    private static HashMap<ShareTargetType, ShareTarget> typeToTarget;
    
    static {
        ShareTargets.idToType = new SparseArray();
        ShareTargets.typeToTarget = new HashMap();
        // Ids do not follow enum order and 4 is not assigned; -1 maps explicitly to the null
        // target.
        ShareTargets.idToType.put(-1, ShareTargetType.EMPTY);
        ShareTargets.idToType.put(3, ShareTargetType.EMAIL);
        ShareTargets.idToType.put(0, ShareTargetType.FACEBOOK);
        ShareTargets.idToType.put(5, ShareTargetType.LINE);
        ShareTargets.idToType.put(6, ShareTargetType.NICONICO);
        ShareTargets.idToType.put(1, ShareTargetType.TWITTER);
        ShareTargets.idToType.put(2, ShareTargetType.YOUTUBE);
        ShareTargets.idToType.put(7, ShareTargetType.KAKAOTALK);
        ShareTargets.typeToTarget.put(ShareTargetType.EMAIL, EmailShareTarget.getInstance());
        ShareTargets.typeToTarget.put(ShareTargetType.FACEBOOK, FacebookShareTarget.getInstance());
        ShareTargets.typeToTarget.put(ShareTargetType.NORRATIA, NorratiaShareTarget.getInstance());
        ShareTargets.typeToTarget.put(ShareTargetType.LINE, LineShareTarget.getInstance());
        ShareTargets.typeToTarget.put(ShareTargetType.NICONICO, NicoNicoShareTarget.getInstance());
        ShareTargets.typeToTarget.put(ShareTargetType.TWITTER, TwitterShare.getInstance());
        ShareTargets.typeToTarget.put(ShareTargetType.YOUTUBE, YouTubeShare.getInstance());
        ShareTargets.typeToTarget.put(ShareTargetType.KAKAOTALK, KakaoTalkShareTarget.getInstance());
        ShareTargets.typeToTarget.put(ShareTargetType.EMPTY, NullShareTarget.getInstance());
    }
    
    public static ShareTarget getTargetById(final int id) {
        ShareTargetType type;
        // Example: id 4 or 42 is absent, resolves to EMPTY and yields NullShareTarget.
        if ((type = ShareTargets.idToType.get(id)) == null) {
            type = ShareTargetType.EMPTY;
        }
        return getTarget(type);
    }
    
    public static ShareTarget getTarget(final ShareTargetType shareTargetType) {
        return ShareTargets.typeToTarget.get(shareTargetType);
    }
    
    public static NorratiaShareTarget getNorratiaTarget() {
        // The cast holds because the NORRATIA entry is always the NorratiaShareTarget instance.
        return (NorratiaShareTarget)getTarget(ShareTargetType.NORRATIA);
    }
    
    public enum ShareTargetType
    {
        EMAIL, 
        FACEBOOK, 
        NORRATIA, 
        LINE, 
        NICONICO, 
        TWITTER, 
        YOUTUBE, 
        KAKAOTALK, 
        EMPTY;
    }
}
