/*
 * Wraps AlertDialog.Builder in a chain of calls, each returning the same DialogBuilder and ending
 * in create. Button handlers receive only the dialog, not the button index the platform passes.
 */
package app.beldelia.kotlinutils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Chainable AlertDialog builder whose button callbacks receive the dialog.
 */
class DialogBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)

    fun withTitle(title: String) = apply { builder.setTitle(title) }

    fun withCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    fun withMessage(message: String) = apply { builder.setMessage(message) }

    fun withPositiveButton(text: String, onClick: (DialogInterface) -> Unit) =
        apply { builder.setPositiveButton(text) { dialog, _ -> onClick(dialog) } }

    fun withNegativeButton(text: String, onClick: (DialogInterface) -> Unit) =
        apply { builder.setNegativeButton(text) { dialog, _ -> onClick(dialog) } }

    fun create(): AlertDialog = builder.create()
}

fun newDialog(context: Context) = DialogBuilder(context)

/**
 * Both newDialog forms compile to a static method that takes a Context, so this one needs its own
 * JVM name.
 */
@JvmName("newDialogOf")
fun Context.newDialog() = DialogBuilder(this)
