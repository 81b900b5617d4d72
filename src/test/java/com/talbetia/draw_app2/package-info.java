/** The app's jobs are pixel work, so its tests and its start draw in native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.talbetia.draw_app2;

import org.robolectric.annotation.GraphicsMode;
