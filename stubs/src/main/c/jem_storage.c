/*
 * Stand-in for the VM's native JEM_Storage.setSelection: it stores its argument in the
 * object's _selection_ field, where selectNextItem0 reads it back.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_sun_cldc_io_j2me_storage_JEM_1Storage_setSelection(JNIEnv *env, jobject self, jstring sel)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jfieldID fid = (*env)->GetFieldID(env, cls, "_selection_", "Ljava/lang/String;");
	if (fid != NULL) {
		(*env)->SetObjectField(env, self, fid, sel);
	}
}
