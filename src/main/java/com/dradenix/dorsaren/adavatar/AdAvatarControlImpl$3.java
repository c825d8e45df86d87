package com.dradenix.dorsaren.adavatar;

/**
 * Posted runnable that pauses the shared loader on the render thread.
 */
class AdAvatarControlImpl$3 implements Runnable {

            @Override
            public void run() {
                AdAvatarResourceLoader.getInstance().pause();
            }
        }
