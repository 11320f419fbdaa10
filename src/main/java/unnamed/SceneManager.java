/*
 * Holds the current scene and routes lifecycle calls, key events, updates and painting to it,
 * ignoring any Throwable the scene raises. Scenes come from sceneLoader by id, so it must be
 * assigned before initScreens or requestScene; the constructor leaves it null. Nearly all methods
 * synchronize on this manager, so a scene switch cannot interleave with update or painting.
 */
package unnamed;

public final class SceneManager
{
    public ScreenManager sceneLoader;
    private Actor currentScene;
    private int pendingSceneId;
    /**
     * Set on a scene switch, on resume and by markDirty; paintScene passes it to the next render
     * once and then clears it.
     */
    public boolean needsRefresh;
    public GameLoop owner;

    public SceneManager(GameLoop owner)
    {
        this.owner = owner;
        this.sceneLoader = null;
        this.currentScene = null;
        // -1 means that no scene switch is pending.
        this.pendingSceneId = -1;
    }

    public final void initScreens()
    {
        this.sceneLoader.init();
    }

    /**
     * A request is accepted only when none is pending. The load runs synchronously and then clears
     * the id, also when it throws, so a later request is still taken.
     */
    public final synchronized void requestScene(int sceneId)
    {
        if (this.pendingSceneId == -1) {
            this.pendingSceneId = sceneId;
            this.loadPendingScene();
        }
    }

    private synchronized void loadPendingScene()
    {
        if (this.pendingSceneId != -1) {
            try {
                long startTime = System.currentTimeMillis();
                // The outgoing scene gets leave() before it is replaced, and the new scene gets
                // enter(). The time taken by this switch is reported to the owner as pendingTime.
                if (this.currentScene != null) {
                    this.currentScene.leave();
                }

                this.currentScene = this.sceneLoader.getScreen(this.pendingSceneId);
                if (this.currentScene != null) {
                    this.currentScene.enter();
                }
                long endTime = System.currentTimeMillis();

                this.owner.pendingTime = endTime - startTime;
                this.needsRefresh = true;
            } catch (Throwable e) {
            }
            this.pendingSceneId = -1;

        }
    }

    /**
     * Calls leave() on the current scene and forgets it, whereas pause() calls stop() and keeps
     * the scene, and resume() calls start() and forces a refresh.
     */
    public final synchronized void releaseScene()
    {
        try {
            if (this.currentScene != null) {
                this.currentScene.leave();
            }

            this.currentScene = null;
        } catch (Throwable e) {
        }

    }

    public final synchronized void update(int elapsed)
    {
        try {
            if (this.currentScene != null) {
                this.currentScene.update(elapsed);
            }
        } catch (Throwable e) {
        }

    }

    public final synchronized void pause()
    {
        try {
            if (this.currentScene != null) {
                this.currentScene.stop();
            }
        } catch (Throwable e) {
        }

    }

    public final synchronized void onKeyPressed(int keyCode)
    {
        try {
            if (this.currentScene != null) {
                this.currentScene.onKeyPressed(keyCode);
            }
        } catch (Throwable e) {
        }

    }

    public final synchronized void onKeyReleased(int keyCode)
    {
        try {
            if (this.currentScene != null) {
                this.currentScene.onKeyReleased(keyCode);
            }
        } catch (Throwable e) {
        }

    }

    public final synchronized void resume()
    {
        try {
            if (this.currentScene != null) {
                this.needsRefresh = true;
                this.currentScene.start();
            }
        } catch (Throwable e) {
        }

    }

    public final synchronized void quit()
    {
        this.owner.quit();
    }

    public final void markDirty()
    {
        this.needsRefresh = true;
    }

    public final synchronized void paintScene(DirectGraphicsHolder holder)
    {
        try {
            if (this.currentScene != null) {
                // Only the first render after needsRefresh is set receives true; later renders
                // receive false until the flag is set again.
                if (this.needsRefresh) {
                    this.currentScene.render(holder, true);
                    this.needsRefresh = false;
                } else {
                    this.currentScene.render(holder, false);
                }
            }
        } catch (Throwable e) {
        }

    }


}
