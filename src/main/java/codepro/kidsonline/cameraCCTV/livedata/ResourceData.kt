/*
 * Holds one Resource value, starting as Initialize, and pushes every assignment to a single
 * optional observer callback.
 */
package codepro.kidsonline.cameraCCTV.livedata

import codepro.kidsonline.cameraCCTV.helper.Resource

class ResourceData<T> {
    var value: Resource<out T> = Resource.Initialize
        set(value) {
            field = value
            onValueChanged?.invoke(value)
        }

    private var onValueChanged: ((value: Resource<out T>) -> Unit)? = null

    fun observe(onDataChanged: (value: Resource<out T>) -> Unit) {
        // A later call replaces the earlier observer, and values set before observing are not
        // replayed.
        onValueChanged = onDataChanged
    }
}
