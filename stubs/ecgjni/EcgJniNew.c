/*
 * Stand-in for the ECG recorder maker's analysis library "EcgJniNew", which can't be had: a small
 * JNI library built with the machine's gcc so that com.hk1949.anycare...jni.EcgJniNew runs.
 * It analyses one piece of 10000 samples of one channel (ECGConst.SAMPLE_RATE = 250 per second;
 * 12288 / 33 raw units = 1 mV) and answers an ECGJNIData:
 *   res[10] heart rate (per minute, from the mean R-R interval), res[15] count of R-R intervals
 *   and res[16..] the intervals in ms (at most 85, so that 16 + count fits res), res[12] QRS width,
 *   res[11] PR interval, res[13] QT interval (ms, means over the beats, simple estimates),
 *   res[8] ST height in raw units (mean, J point + 60 ms against the PR segment), res[100]
 *   condition bits as EcgDataProcessor.getSituation reads them (bit 0 slow, bit 1 fast, bit 2
 *   pause > 2 s, bit 10 R-R varying more than 120 ms, bit 13 too few beats / amplitude too small);
 *   nodes: one Node per beat (position, heart_rate from the interval before it, 0 for the first,
 *   ST_height in mV).
 * R peaks: baseline removed (1 s moving mean), slope energy (squared derivative, 120 ms moving
 * sum) above 30 % of its maximum marks a QRS, its largest absolute value is the R peak, 200 ms
 * refractory.
 * Build: see README (gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define RATE 250
#define MAX_RR 85
#define MS(samples) ((samples) * 1000 / RATE)

static int started = 0;

JNIEXPORT jboolean JNICALL Java_com_hk1949_anycare_device_electrocardio_jni_EcgJniNew_nativeStart(JNIEnv *env, jobject self, jint channels) {
    started = channels > 0;
    return started ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_hk1949_anycare_device_electrocardio_jni_EcgJniNew_nativeStop(JNIEnv *env, jobject self) {
    started = 0;
    return JNI_TRUE;
}

static int absi(int v) { return v < 0 ? -v : v; }

/* first index before r (down to lo) where |y| falls under limit; r when none */
static int edge(const double *y, int r, int step, int lo, int hi, double limit) {
    int i = r;
    while (i + step >= lo && i + step < hi && (y[i] < 0 ? -y[i] : y[i]) >= limit) i += step;
    return i;
}

JNIEXPORT jobject JNICALL Java_com_hk1949_anycare_device_electrocardio_jni_EcgJniNew_nativeAnalyse(JNIEnv *env, jobject self, jshortArray data, jint algorithm) {
    int n = (*env)->GetArrayLength(env, data);
    jshort *x = (*env)->GetShortArrayElements(env, data, NULL);
    double *y = calloc(n, sizeof(double)), *m = calloc(n, sizeof(double)), *sum = calloc(n + 1, sizeof(double));
    int *peaks = calloc(n / (RATE / 5) + 2, sizeof(int));
    int res[101];
    int count = 0, i;
    double maxM = 0, maxY = 0;
    memset(res, 0, sizeof(res));

    for (i = 0; i < n; i++) sum[i + 1] = sum[i] + x[i];
    for (i = 0; i < n; i++) {
        int a = i - RATE / 2 < 0 ? 0 : i - RATE / 2, b = i + RATE / 2 > n ? n : i + RATE / 2;
        y[i] = x[i] - (sum[b] - sum[a]) / (b - a);
        if ((y[i] < 0 ? -y[i] : y[i]) > maxY) maxY = y[i] < 0 ? -y[i] : y[i];
    }
    {
        double acc = 0;
        int w = RATE * 120 / 1000;
        for (i = 0; i < n; i++) {
            double d = (i > 0 && i < n - 1) ? y[i + 1] - y[i - 1] : 0;
            acc += d * d;
            if (i >= w) {
                double o = (i - w > 0 && i - w < n - 1) ? y[i - w + 1] - y[i - w - 1] : 0;
                acc -= o * o;
            }
            m[i] = acc;
            if (acc > maxM) maxM = acc;
        }
    }
    /* QRS regions of the slope energy; R = largest |y| from 120 ms before the region to its end */
    if (maxY >= 12288.0 / 33 / 10) {
        double limit = maxM * 0.3;
        i = 0;
        while (i < n) {
            if (m[i] > limit) {
                int start = i - RATE * 120 / 1000 < 0 ? 0 : i - RATE * 120 / 1000, end = i, r = i, j;
                while (end < n && m[end] > limit) end++;
                for (j = start; j < end; j++) if (absi((int) y[j]) > absi((int) y[r])) r = j;
                if (count == 0 || r - peaks[count - 1] > RATE / 5) peaks[count++] = r;
                else if (absi((int) y[r]) > absi((int) y[peaks[count - 1]])) peaks[count - 1] = r;
                i = end + 1;
            } else {
                i++;
            }
        }
    }

    jclass dataClass = (*env)->FindClass(env, "com/hk1949/anycare/device/electrocardio/data/ECGJNIData");
    jclass nodeClass = (*env)->FindClass(env, "com/hk1949/anycare/device/electrocardio/data/Node");
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject result = (*env)->NewObject(env, dataClass, (*env)->GetMethodID(env, dataClass, "<init>", "()V"));
    jobject nodes = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jmethodID nodeInit = (*env)->GetMethodID(env, nodeClass, "<init>", "()V");
    jfieldID fPosition = (*env)->GetFieldID(env, nodeClass, "position", "I");
    jfieldID fHeartRate = (*env)->GetFieldID(env, nodeClass, "heart_rate", "I");
    jfieldID fSt = (*env)->GetFieldID(env, nodeClass, "ST_height", "D");

    if (count < 2) {
        res[100] |= 1 << 13;
    } else {
        long rrSum = 0;
        int rrMin = 1 << 30, rrMax = 0, beats = 0;
        double qrs = 0, pr = 0, qt = 0, st = 0;
        for (i = 1; i < count; i++) {
            int rr = MS(peaks[i] - peaks[i - 1]);
            rrSum += rr;
            if (rr < rrMin) rrMin = rr;
            if (rr > rrMax) rrMax = rr;
            if (i - 1 < MAX_RR) res[16 + i - 1] = rr;
        }
        res[15] = count - 1 < MAX_RR ? count - 1 : MAX_RR;
        res[10] = (int) (60000 * (count - 1) / rrSum);
        if (res[10] < 60) res[100] |= 1;
        if (res[10] > 100) res[100] |= 1 << 1;
        if (rrMax > 2000) res[100] |= 1 << 2;
        if (rrMax - rrMin > 120) res[100] |= 1 << 10;

        for (i = 0; i < count; i++) {
            int r = peaks[i], lo = i > 0 ? peaks[i - 1] : 0, hi = i + 1 < count ? peaks[i + 1] : n;
            double amp = y[r] < 0 ? -y[r] : y[r];
            int on = edge(y, r, -1, lo, hi, amp * 0.15), off = edge(y, r, 1, lo, hi, amp * 0.15);
            int iso = on - RATE * 20 / 1000, stAt = off + RATE * 60 / 1000, p = on, t = off, j;
            double stValue = 0;
            if (iso >= 0 && stAt < n) stValue = y[stAt] - y[iso];
            for (j = on - RATE * 300 / 1000; j < on - RATE * 40 / 1000; j++) if (j > lo && j >= 0 && y[j] > y[p]) p = j;
            for (j = off + RATE * 80 / 1000; j < off + RATE * 450 / 1000 && j < hi - RATE / 10; j++) if (y[j] > y[t]) t = j;
            if (i > 0 && hi < n) {
                qrs += MS(off - on);
                pr += MS(on - p) + 40;
                qt += MS(t - on) + 80;
                st += stValue;
                beats++;
            }
            jobject node = (*env)->NewObject(env, nodeClass, nodeInit);
            (*env)->SetIntField(env, node, fPosition, r);
            (*env)->SetIntField(env, node, fHeartRate, i > 0 ? 60000 / MS(r - peaks[i - 1]) : 0);
            (*env)->SetDoubleField(env, node, fSt, stValue * 33.0 / 12288);
            (*env)->CallBooleanMethod(env, nodes, add, node);
            (*env)->DeleteLocalRef(env, node);
        }
        if (beats > 0) {
            res[12] = (int) (qrs / beats);
            res[11] = (int) (pr / beats);
            res[13] = (int) (qt / beats);
            res[8] = (int) (st / beats);
        }
    }

    jintArray resArray = (*env)->NewIntArray(env, 101);
    (*env)->SetIntArrayRegion(env, resArray, 0, 101, res);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, dataClass, "setRes", "([I)V"), resArray);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, dataClass, "setNodes", "(Ljava/util/List;)V"), nodes);

    (*env)->ReleaseShortArrayElements(env, data, x, JNI_ABORT);
    free(y); free(m); free(sum); free(peaks);
    return result;
}
