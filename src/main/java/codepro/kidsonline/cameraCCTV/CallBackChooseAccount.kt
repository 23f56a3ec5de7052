/*
 * Receives the camera account that the user taps in the account list.
 */
package codepro.kidsonline.cameraCCTV

import codepro.kidsonline.cameraCCTV.model.camera.CameraResponse

interface CallBackChooseAccount {
    fun callback(data: CameraResponse)
}
