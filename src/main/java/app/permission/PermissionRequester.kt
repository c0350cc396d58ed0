/*
 * Requests runtime permissions and reports the outcome as an Rx stream that emits one Permission
 * per name and then completes. Names that are already granted are answered at once. The others go
 * to a temporary child fragment that launches the system request.
 */
package app.permission

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.util.hasPermission
import io.reactivex.Observable

class Permission(val name: String, val granted: Boolean)

/** Asks the system, through a view-less child fragment, for the permissions not granted yet. */
class PermissionRequester(private val fragment: Fragment) {
    /**
     * A name missing from the result map falls back to hasPermission, and this is how the already
     * granted names get their value.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val answer = { granted: Map<String, Boolean> ->
            permissions.forEach { emitter.onNext(Permission(it, granted[it] ?: hasPermission(it))) }
            emitter.onComplete()
        }
        val missing = permissions.filter { !hasPermission(it) }
        if (missing.isEmpty()) {
            answer(emptyMap())
        } else {
            val asker = Asker()
            asker.answer = answer
            // commitNow attaches the fragment synchronously, so the launcher can be launched on
            // the very next line.
            fragment.childFragmentManager.beginTransaction().add(asker, null).commitNow()
            asker.launcher.launch(missing.toTypedArray())
        }
    }

    class Asker : Fragment() {
        var answer: (Map<String, Boolean>) -> Unit = {}
        /**
         * Registered as a field, so registration happens before the fragment is created, as the
         * activity result API requires. After answering, the fragment removes itself.
         */
        val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            answer(it)
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }
}
