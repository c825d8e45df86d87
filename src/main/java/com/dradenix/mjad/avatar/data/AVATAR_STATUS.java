/*
 * Lists the download and use states of an avatar, each paired with an integer id. The ids 0 to 8
 * follow declaration order, and getTypeById maps an id back to its state.
 */
package com.dradenix.mjad.avatar.data;

public enum AVATAR_STATUS {
    AVATAR_STATE_UNDOWNLOAD(0), AVATAR_STATE_DOWNLOADING(1), AVATAR_STATE_AVAILABLE(2), AVATAR_STATE_REDOWNLOAD(3),
    AVATAR_STATE_USING(4), AVATAR_STATE_DELETABLE(5), AVATAR_STATE_UNAVAILABLE(6), AVATAR_STATE_UPDATE(7), AVATAR_STATE_UPDATING(8);

    /**
     * The id is a public field and is not final, so it can be changed at run time.
     */
    public int id;

    AVATAR_STATUS(int i) {
        this.id = i;
    }

    /**
     * Each case returns the constant whose id equals the argument; for example 4 gives
     * AVATAR_STATE_USING.
     */
    public static AVATAR_STATUS getTypeById(int id) {
        AVATAR_STATUS provider;
        switch (id) {
            case 0:
                provider = AVATAR_STATUS.AVATAR_STATE_UNDOWNLOAD;
                break;
            case 1:
                provider = AVATAR_STATUS.AVATAR_STATE_DOWNLOADING;
                break;
            case 2:
                provider = AVATAR_STATUS.AVATAR_STATE_AVAILABLE;
                break;
            case 3:
                provider = AVATAR_STATUS.AVATAR_STATE_REDOWNLOAD;
                break;
            case 4:
                provider = AVATAR_STATUS.AVATAR_STATE_USING;
                break;
            case 5:
                provider = AVATAR_STATUS.AVATAR_STATE_DELETABLE;
                break;
            case 6:
                provider = AVATAR_STATUS.AVATAR_STATE_UNAVAILABLE;
                break;
            case 7:
                provider = AVATAR_STATUS.AVATAR_STATE_UPDATE;
                break;
            case 8:
                provider = AVATAR_STATUS.AVATAR_STATE_UPDATING;
                break;
            // Any id outside 0 to 8, such as -1 or 9, falls back to the not-downloaded state
            // instead of failing.
            default:
                provider = AVATAR_STATE_UNDOWNLOAD;
                break;
        }
        return provider;
    }
}
