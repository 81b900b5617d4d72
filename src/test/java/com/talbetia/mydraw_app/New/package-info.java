/** The older screens' jobs are pixel work too, so their tests draw in native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.talbetia.mydraw_app.New;

import org.robolectric.annotation.GraphicsMode;
