// Stand-in for the bindable row view interface.
package co.novemberfive.android.collections.bindable.view

interface IBindableView<T> {
    fun bind(model: T)
}
