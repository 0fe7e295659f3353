/*
 * Stand-in for the maker's native library MyDataProcess (loaded by com.RenviRia.DataPreProcess),
 * which can't be had here. Only JudgeDCodeData is implemented: it checks the label crop, copies it
 * into the caller's buffer and answers "<label text>:<80 hex digits>", the hex being a hash of the
 * crop pixels and of every parameter. An unusable crop gives an error code instead: "9" when the
 * crop leaves the frame or a label corner falls outside it, "10" when the crop is all one tone.
 *
 * Build (host): gcc -shared -fPIC -O2 -Wall -Wextra -I"$JAVA_HOME/include" \
 *   -I"$JAVA_HOME/include/linux" -o libMyDataProcess.so stubs/jni/MyDataProcess.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define HEX_LEN 80
#define MIN_CONTRAST 40

static uint64_t fnv_bytes(uint64_t h, const unsigned char *p, size_t n)
{
    while (n--) {
        h ^= *p++;
        h *= 0x100000001b3ULL;
    }
    return h;
}

static uint64_t fnv_int(uint64_t h, jint v)
{
    unsigned char b[4] = {(unsigned char)v, (unsigned char)(v >> 8), (unsigned char)(v >> 16),
                          (unsigned char)(v >> 24)};
    return fnv_bytes(h, b, 4);
}

/* Folds the first n ints of arr into h; returns 0 when arr is missing or shorter than n. */
static int fnv_ints(JNIEnv *env, uint64_t *h, jintArray arr, jint n)
{
    jint k, *v;
    if (arr == NULL || (*env)->GetArrayLength(env, arr) < n)
        return 0;
    if (n == 0)
        return 1;
    v = (*env)->GetIntArrayElements(env, arr, NULL);
    if (v == NULL)
        return 0;
    for (k = 0; k < n; k++)
        *h = fnv_int(*h, v[k]);
    (*env)->ReleaseIntArrayElements(env, arr, v, JNI_ABORT);
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_RenviRia_DataPreProcess_JudgeDCodeData(
    JNIEnv *env, jobject thiz, jintArray p_cen_pt_x, jint p_width, jbyteArray m_SObyData,
    jbyteArray m_pic, jint gP_width, jint gP_high, jint p_pt_max_x, jint p_pt_max_y, jint outWidth,
    jint outHeight, jbyteArray data_byte, jint gDcodeNum, jintArray p_code_tx, jintArray p_code_ty,
    jintArray p_code_x, jintArray p_code_y, jintArray pt_code, jint a1, jint i, jint j)
{
    jint pts[20];
    jint k, row, labelLen;
    jsize cropLen;
    unsigned char *crop, *out;
    int lmin = 255, lmax = 0;
    uint64_t h = 0xcbf29ce484222325ULL;
    jbyteArray bytes;
    jclass stringClass;
    jmethodID init;
    jstring result;
    (void)thiz;

    if (p_cen_pt_x == NULL || m_SObyData == NULL || m_pic == NULL || data_byte == NULL
        || p_width < 19 || p_width > 20 || (*env)->GetArrayLength(env, p_cen_pt_x) < p_width
        || gP_width <= 0 || gP_high <= 0
        || (*env)->GetArrayLength(env, m_pic) < (jlong)gP_width * gP_high * 3)
        return NULL;

    /* The crop must lie inside the frame, and the label's corners (slots 11..18, x,y pairs) inside it. */
    if (outWidth <= 0 || outHeight <= 0 || p_pt_max_x < 0 || p_pt_max_y < 0
        || p_pt_max_x + outWidth > gP_width || p_pt_max_y + outHeight > gP_high)
        return (*env)->NewStringUTF(env, "9");
    (*env)->GetIntArrayRegion(env, p_cen_pt_x, 0, p_width, pts);
    for (k = 11; k < 19; k += 2) {
        if (pts[k] < p_pt_max_x || pts[k] >= p_pt_max_x + outWidth
            || pts[k + 1] < p_pt_max_y || pts[k + 1] >= p_pt_max_y + outHeight)
            return (*env)->NewStringUTF(env, "9");
    }

    cropLen = outWidth * outHeight * 3;
    if ((*env)->GetArrayLength(env, data_byte) < cropLen)
        return NULL;
    crop = malloc(cropLen);
    if (crop == NULL)
        return NULL;
    for (row = 0; row < outHeight; row++)
        (*env)->GetByteArrayRegion(env, m_pic, ((p_pt_max_y + row) * gP_width + p_pt_max_x) * 3,
                                   outWidth * 3, (jbyte *)(crop + row * outWidth * 3));

    /* Pixels are B,G,R. */
    for (k = 0; k < cropLen; k += 3) {
        int lum = (crop[k] * 114 + crop[k + 1] * 587 + crop[k + 2] * 299) / 1000;
        if (lum < lmin)
            lmin = lum;
        if (lum > lmax)
            lmax = lum;
    }
    if (lmax - lmin < MIN_CONTRAST) {
        free(crop);
        return (*env)->NewStringUTF(env, "10");
    }
    (*env)->SetByteArrayRegion(env, data_byte, 0, cropLen, (const jbyte *)crop);

    labelLen = (*env)->GetArrayLength(env, m_SObyData);
    out = malloc(labelLen + 1 + HEX_LEN);
    if (out == NULL) {
        free(crop);
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, m_SObyData, 0, labelLen, (jbyte *)out);

    h = fnv_bytes(h, crop, cropLen);
    free(crop);
    h = fnv_bytes(h, out, labelLen);
    for (k = 0; k < p_width; k++)
        h = fnv_int(h, pts[k]);
    h = fnv_int(h, gP_width);
    h = fnv_int(h, gP_high);
    h = fnv_int(h, p_pt_max_x);
    h = fnv_int(h, p_pt_max_y);
    h = fnv_int(h, outWidth);
    h = fnv_int(h, outHeight);
    h = fnv_int(h, gDcodeNum);
    if (gDcodeNum < 0 || !fnv_ints(env, &h, p_code_tx, gDcodeNum) || !fnv_ints(env, &h, p_code_ty, gDcodeNum)
        || !fnv_ints(env, &h, p_code_x, gDcodeNum) || !fnv_ints(env, &h, p_code_y, gDcodeNum)
        || !fnv_ints(env, &h, pt_code, gDcodeNum)) {
        free(out);
        return NULL;
    }
    h = fnv_int(h, a1);
    h = fnv_int(h, i);
    h = fnv_int(h, j);

    /* "<label text>:" then HEX_LEN hex digits, 16 from each splitmix64 step over the hash. */
    out[labelLen] = ':';
    for (k = 0; k < HEX_LEN; k += 16) {
        uint64_t z;
        h += 0x9e3779b97f4a7c15ULL;
        z = h;
        z = (z ^ (z >> 30)) * 0xbf58476d1ce4e5b9ULL;
        z = (z ^ (z >> 27)) * 0x94d049bb133111ebULL;
        z ^= z >> 31;
        for (row = 15; row >= 0; row--, z >>= 4)
            out[labelLen + 1 + k + row] = "0123456789abcdef"[z & 0xf];
    }

    /* new String(bytes, "UTF-8"): the label text may hold any UTF-8. */
    bytes = (*env)->NewByteArray(env, labelLen + 1 + HEX_LEN);
    if (bytes == NULL) {
        free(out);
        return NULL;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, labelLen + 1 + HEX_LEN, (const jbyte *)out);
    free(out);
    stringClass = (*env)->FindClass(env, "java/lang/String");
    if (stringClass == NULL)
        return NULL;
    init = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
    if (init == NULL)
        return NULL;
    result = (jstring)(*env)->NewObject(env, stringClass, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
    return result;
}
