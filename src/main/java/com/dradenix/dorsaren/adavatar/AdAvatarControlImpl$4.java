package com.dradenix.dorsaren.adavatar;

/**
 * Posted runnable that resumes the shared loader on the render thread.
 */
class AdAvatarControlImpl$4 implements Runnable {
            @Override
            public void run() {
                AdAvatarResourceLoader.getInstance().resume();
            }
        }
