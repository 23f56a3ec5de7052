/*
 * Shows the camera accounts as a list inside a dialog. A tap clears every isSelected flag, sets
 * the flag on entries that match the tapped account, closes the dialog and passes the whole list
 * and the match to callBack. onViewCreated sizes the view and finds the RecyclerView before it
 * calls setupView, and setupView depends on that order because it uses recyclerView.
 */
package codepro.kidsonline.cameraCCTV

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import codepro.kidsonline.R
import codepro.kidsonline.cameraCCTV.model.camera.CameraResponse

/**
 * Lets the user pick one camera account. The pick is written back into listCamera's isSelected
 * flags and reported through callBack. The defaults give the no-argument constructor that the
 * fragment manager re-creates the dialog with; such a dialog has lost its list and caller, and
 * closes, as the re-created screen asks again.
 */
class ConfigAccountCameraDialog(
        var listCamera: List<CameraResponse> = emptyList(),
        var callBack: CallBackConfigAccountCameraDialog = CallBackConfigAccountCameraDialog { _, _ -> }
) : DialogFragment() {

    companion object {
        val TAG: String = ConfigAccountCameraDialog::class.java.simpleName
    }

    // region ======================== Elements ========================

    private lateinit var recyclerView: RecyclerView
    private lateinit var cameraAccountAdapter: CameraAccountAdapter

    // endregion ======================== Elements ========================

    // region ======================== Lifecycle ========================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_camera_setting_account, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        // setMargins takes pixels, so the side gaps are 56 px on each side, and their size on
        // screen changes with the screen density.
        params.setMargins(56, 0, 56, 0)
        view.layoutParams = params

        recyclerView = view.findViewById(R.id.recyclerView)

        setupView()
    }

    // endregion ======================== Lifecycle ========================

    // region ======================== Setup ========================

    private fun setupView() {
        cameraAccountAdapter = CameraAccountAdapter(listCamera, object : CallBackChooseAccount {
            override fun callback(data: CameraResponse) {
                // A single pass clears the old flags and sets the new one. For a list [A, B] with
                // A selected, a tap on B clears A, flags B and returns B.
                val size = listCamera.size
                var camera: CameraResponse? = null
                var i = 0
                while (i < size) {
                    if (listCamera[i].isSelected) {
                        listCamera[i].isSelected = false
                    }
                    // Entries are matched by username and address, not by reference. If several
                    // entries match, all are flagged and camera ends as the last one. If none
                    // matches, camera stays null and no entry stays flagged.
                    if (listCamera[i].username == data.username && listCamera[i].address == data.address) {
                        listCamera[i].isSelected = true
                        camera = listCamera[i]
                    }
                    i++
                }
                // The dialog closes before the caller is told, and the caller receives the same
                // list object, with its flags already updated.
                dismiss()
                callBack.callback(listCamera, camera)
            }
        })
        recyclerView.adapter = cameraAccountAdapter
        recyclerView.setHasFixedSize(true)
        // One cached view per entry means scrolled-off rows are kept and are not rebound when they
        // come back.
        recyclerView.setItemViewCacheSize(listCamera.size)
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    // endregion ======================== Setup ========================

}
