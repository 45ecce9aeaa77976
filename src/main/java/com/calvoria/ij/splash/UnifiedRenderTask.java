/*
 * Runnable that has its owning loader render the native splash ad when it runs on the main thread.
 */
package com.calvoria.ij.splash;

/**
 * 在主线程渲染原生开屏
 */
final class UnifiedRenderTask implements Runnable
{
  final UnifiedSplashAdLoader owner;

  UnifiedRenderTask(UnifiedSplashAdLoader owner)
  {
    // Holds the loader whose unifiedAdData was set just before posting.
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    // Runs on the main looper after onADLoaded has stored unifiedAdData.
    owner.renderNativeSplash();
  }
}
