/*
 * Callback that receives a list of camera entries along with one chosen entry.
 */
package codepro.kidsonline.cameraCCTV;

import codepro.kidsonline.cameraCCTV.model.camera.CameraResponse;

import java.util.List;

public interface CallBackConfigAccountCameraDialog {
    void callback(List<CameraResponse> cameraResponse, CameraResponse data);
}
