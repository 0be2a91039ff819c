/*
 * Base activity that draws behind the system bars and passes every touch to a TouchHandler before
 * normal dispatch. It also logs the default locale's language and country to analytics when its
 * context is attached. After either setContentView overload, the first child of the content frame
 * gets an insets listener unless the subclass reports edge-to-edge.
 */
package app.ui.base

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import app.analytics.Analytics
import app.extensions.applyInsetsListener
import app.extensions.putStringArg
import java.util.Locale
import ui.touch.TouchHandler

abstract class BaseActivity : AppCompatActivity() {

  private var edgeToEdge = false
  private val touchHandler = TouchHandler()

  /** The listener is told of the next touch on this screen, once. */
  fun addTouchListener(view: View, listener: TouchHandler.TouchListener) = touchHandler.addTouchListener(view, listener)

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    // The handler sees each event before the view tree, whatever the views then consume.
    touchHandler.dispatch(ev)
    return super.dispatchTouchEvent(ev)
  }

  override fun setContentView(layoutResID: Int) {
    super.setContentView(layoutResID)
    applyEdgeToEdgeInsets()
  }

  override fun setContentView(view: View?) {
    super.setContentView(view)
    applyEdgeToEdgeInsets()
  }

  private fun applyEdgeToEdgeInsets() {
    if (!isEdgeToEdge()) {
      findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.applyInsetsListener(true)
    }
  }

  open fun isEdgeToEdge() = edgeToEdge

  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(newBase)
    with(Analytics.DEFAULT) {
      logEvent("language", Bundle().putStringArg("value", Locale.getDefault().language))
      logEvent("country", Bundle().putStringArg("value", Locale.getDefault().country))
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // From here on, content is laid out under the system bars, which is why setContentView adds
    // the insets listener to screens that are not edge-to-edge.
    WindowCompat.setDecorFitsSystemWindows(window, false)
  }
}
