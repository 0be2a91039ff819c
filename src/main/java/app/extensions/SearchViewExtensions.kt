/*
 * Adapts a platform SearchView to a text-change callback and restyles its inner query field.
 */
package app.extensions

import android.widget.SearchView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bridano.lorvirio.R

fun SearchView.setOnQueryTextChanged(callback: (query: String?) -> Unit) {
    setOnQueryTextListener(
        object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView's default behavior.
            override fun onQueryTextSubmit(query: String?): Boolean = false

            // Fires on every edit, including when the text becomes empty.
            override fun onQueryTextChange(newText: String): Boolean {
                callback(newText)
                return true
            }
        },
    )
}

fun SearchView.applySearchTextStyle() {
    // The inner query field is found by resolving the framework id name search_src_text at
    // runtime.
    findViewById<TextView>(
        context.resources.getIdentifier("android:id/search_src_text", null, null),
    ).apply {
        setTextColor(ContextCompat.getColor(context, R.color.black))
        setHint(R.string.all_search)
        setHintTextColor(ContextCompat.getColor(context, R.color.colorTextSecondary))
    }
}
