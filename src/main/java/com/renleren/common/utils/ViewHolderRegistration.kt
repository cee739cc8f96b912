/*
 * Keeps a registry that links model classes to view type ids and to factories that build view
 * holders for them. Each model or typedModel call runs a config block and stores the factory it
 * builds under the next free id. getItemViewType turns an item into that id, and
 * onCreateViewHolder turns the id back into a holder. Each holder runs the configured binding in
 * bind and keeps any Disposable the binding returns until the next bind or recycle.
 */
package com.renleren.common.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.disposables.Disposable
import kotlin.reflect.KClass

class ViewHolderRegistration<M : Any> {

    /**
     * Both maps hold the same TypeRegistration objects, and each key here equals that
     * registration's typeId.
     */
    private val viewTypeToType = mutableMapOf<Int, TypeRegistration>()
    private val classToType = mutableMapOf<KClass<out M>, TypeRegistration>()

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int, layoutInflater: LayoutInflater): BindableViewHolder<M> {
        // An id that was never handed out by a registration throws here instead of returning a
        // holder.
        val registration = viewTypeToType[viewType] ?: throw IllegalArgumentException("No type registered for viewType [$viewType]")
        return registration.constructor(layoutInflater, parent)
    }

    fun getItemViewType(item: M): Int {
        // The lookup uses the item's exact runtime class, so a subclass of a registered class
        // throws unless it is registered itself.
        val type = item::class
        val registration = classToType[type] ?: throw IllegalArgumentException("No type registered for [$type]")
        return registration.typeId
    }

    private inner class TypeRegistration(val typeId: Int, val constructor: (LayoutInflater, ViewGroup) -> BindableViewHolder<M>) {

    }

    inline fun <reified T : M> model(noinline block: ModelConfig<T>.() -> Unit) {
        model(T::class, block)
    }

    class ModelConfig<M> {
        internal var layout: ((Context) -> View)? = null
        /**
         * Zero means no resource; the factory treats only values above zero as a layout resource.
         */
        internal var layoutRes: Int = 0

        internal var init: (View) -> Unit = {}
        /**
         * The default binding does nothing and returns Unit, so the holder never stores a
         * disposable for it.
         */
        internal var binding: (View, M) -> Any? = { _,_ -> }

        /**
         * inflate and layout each clear the other's settings, so the last one called in a config
         * block wins.
         */
        fun inflate(res: Int, init: View.() -> Unit = {}) {
            layout = null
            layoutRes = res
            this.init = init
        }

        fun layout(l: (Context) -> View) {
            layout = l
            layoutRes = 0
            init = {}
        }

        fun binding(b: View.(M) -> Unit) {
            binding = b
        }

        /**
         * This shares the field with binding; the holder tells the two apart only by checking
         * whether the result is a Disposable.
         */
        fun bindingDisposable(b: View.(M) -> Disposable) {
            binding = b
        }
    }

    fun <T : M> model(modelClass: KClass<T>, block: ModelConfig<T>.() -> Unit) {
        val config = ModelConfig<T>()
        config.block()
        val layoutRes = config.layoutRes
        val layout = config.layout
        val binding = config.binding

        // The resource check runs once at registration, and the chosen lambda then runs for every
        // holder created.
        val viewHolderFactory: (LayoutInflater, ViewGroup) -> BindableViewHolder<M> = if (layoutRes > 0) {
            { inflater, parent ->
                val inflate = inflater.inflate(layoutRes, parent, false)
                config.init(inflate)
                SimpleViewHolder(inflate, binding as View.(M) -> Any?)
            }
        } else {
            // With no resource and no builder, registration fails right away rather than when the
            // first holder is created.
            layout ?: throw IllegalStateException("Specify either a layoutRes or a layoutBuilder");
            { _, parent ->
                val inflate: View = layout(parent.context)
                SimpleViewHolder(inflate, binding as View.(M) -> Any?)
            }
        }

        // Ids count up from the map size: the first registration gets 0, the second 1. Registering
        // the same class again points it at a new id, and the old id stays in viewTypeToType.
        val registration = TypeRegistration(viewTypeToType.size, viewHolderFactory)
        viewTypeToType[registration.typeId] = registration
        classToType[modelClass] = registration
    }




    inner class SimpleViewHolder(view: View, private val binder: (View.(M) -> Any?)?) : BindableViewHolder<M>(view) {
        var disposable: Disposable? = null

        // A binding may return a Disposable, which is released on the next bind or on recycle.
        override fun bind(data: M) {
            disposable?.dispose()
            // The binder runs with itemView as its receiver, and its result is kept only if it is
            // a Disposable.
            val s: Any? = binder?.let { itemView.run { it(data) } }
            if (s is Disposable) disposable = s
        }

        override fun recycle() {
            disposable?.dispose()
            disposable = null
        }
    }



    class TypedModelConfig<M, V> {
        internal var layout: ((Context) -> V)? = null
        internal var layoutRes: Int = 0

        internal var init: (V) -> Unit = {}
        internal var binding: (V, M) -> Any? = { _,_ -> }

        fun inflate(res: Int, init: V.() -> Unit = {}) {
            layout = null
            layoutRes = res
            this.init = init
        }

        fun layout(l: Context.() -> V) {
            layout = l
            layoutRes = 0
            init = {}
        }

        fun binding(b: (V, M) -> Unit) {
            binding = b
        }

        fun bindingDisposable(b: (V, M) -> Disposable) {
            binding = b
        }
    }

    inline fun <reified T : M, V : View> typedModel(noinline block: TypedModelConfig<T, V>.() -> Unit) {
        typedModel(T::class, block)
    }

    fun <T : M, V : View> typedModel(modelClass: KClass<T>, block: TypedModelConfig<T, V>.() -> Unit) {
        val config = TypedModelConfig<T, V>()
        config.block()
        val layoutRes = config.layoutRes
        val layout = config.layout
        val binding = config.binding

        val viewHolderFactory: (LayoutInflater, ViewGroup) -> BindableViewHolder<M> = if (layoutRes > 0) {
            { inflater, parent ->
                val inflate: V = inflater.inflate(layoutRes, parent, false) as V
                config.init(inflate)
                TypedViewHolder(inflate, binding as V.(M) -> Any?)
            }
        } else {
            layout ?: throw IllegalStateException("Specify either a layoutRes or a layoutBuilder");
            { _, parent ->
                val inflate: V = layout(parent.context)
                TypedViewHolder(inflate, binding as V.(M) -> Any?)
            }
        }

        val registration = TypeRegistration(viewTypeToType.size, viewHolderFactory)
        viewTypeToType[registration.typeId] = registration
        classToType[modelClass] = registration
    }

    inner class TypedViewHolder<V : View>(view: V, private val binder: (V.(M) -> Any?)?) : BindableViewHolder<M>(view) {
        var disposable: Disposable? = null

        override fun bind(data: M) {
            disposable?.dispose()
            // itemView is cast back to V so the typed binder can use the concrete view type as its
            // receiver.
            val s: Any? = binder?.let { (itemView as V).run { it(data) } }
            if (s is Disposable) disposable = s
        }

        override fun recycle() {
            disposable?.dispose()
            disposable = null
        }

    }

}
