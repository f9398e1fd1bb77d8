/* Stand-in for the native "ffmpeg-wrapper" library: the JNI methods of NativeRtspClient and NativeRemuxing, with the RTSP, demuxing and MP4 work done by the system's libavformat/libavcodec. */

#include <jni.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/avutil.h>
#include <libavutil/dict.h>
#include <libavutil/error.h>

#define CLIENT_CLASS "com/dortedex/mobileapps/rtspclient/lib/NativeRtspClient"
#define FRAME_CLASS "com/dortedex/mobileapps/rtspclient/lib/MediaFrame"
#define TIME_INFO_CLASS "com/dortedex/mobileapps/rtspclient/lib/RtspStreamTimeInfo"

/* Result codes of this client; every other negative code is an AVERROR. */
#define RESULT_ALREADY_OPEN (-9)
#define RESULT_NO_VIDEO_STREAM (-8)
#define RESULT_NO_STREAM_INFO (-7)

/* MediaFrame status and type values. */
#define STATUS_EOF (-3)
#define STATUS_UNKNOWN_ERROR (-1)
#define STATUS_OK 0
#define STATUS_KEY_FRAME 1
#define TYPE_UNKNOWN (-1)
#define TYPE_AUDIO 0
#define TYPE_VIDEO 1

#define LOG_LEVEL_NORMAL AV_LOG_WARNING
#define LOG_LEVEL_DEBUG AV_LOG_DEBUG

/*
 * One client. Handles given to Java are ids looked up in a table, so a stale or repeated handle
 * never reaches freed memory. op_lock serialises the calls that use the format context; cancel only
 * sets the flag the interrupt callback reads, so it unblocks a call in progress from any thread.
 */
typedef struct Client {
    jlong id;
    int refs;
    pthread_mutex_t op_lock;
    atomic_int cancelled;
    AVFormatContext *fmt;
    int video_index;
    int audio_index;
} Client;

static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;
static Client **table;
static size_t table_count;
static size_t table_capacity;
static jlong next_id = 1;

static int debug_enabled;

static Client *acquire(jlong id) {
    Client *found = NULL;
    pthread_mutex_lock(&table_lock);
    for (size_t i = 0; i < table_count; i++) {
        if (table[i]->id == id) {
            found = table[i];
            found->refs++;
            break;
        }
    }
    pthread_mutex_unlock(&table_lock);
    return found;
}

static void release(Client *c) {
    int left;
    pthread_mutex_lock(&table_lock);
    left = --c->refs;
    pthread_mutex_unlock(&table_lock);
    if (left == 0) {
        pthread_mutex_destroy(&c->op_lock);
        free(c);
    }
}

static int interrupt_callback(void *opaque) {
    return atomic_load(&((Client *) opaque)->cancelled);
}

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = chars ? strdup(chars) : NULL;
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return copy;
}

static void close_input(Client *c) {
    if (c->fmt) {
        avformat_close_input(&c->fmt);
    }
    c->video_index = -1;
    c->audio_index = -1;
}

/*
 * Opens url into c->fmt. transport is "tcp", "http", "https" (RTSP over TCP, tunnelled in HTTP or
 * HTTPS) or "progressive_download" (a plain HTTP(S) media file). headers ("Name: value" lines joined
 * by CRLF) go on every RTSP request, or on the HTTP request of a download. The stream starts at
 * position_sec; timestamps stay relative to the start of the recording.
 */
static int open_input(Client *c, const char *url, const char *transport, int64_t position_sec,
                      const char *headers, const char *cert, const char *key, const char *ca,
                      int tls_verify) {
    AVDictionary *opts = NULL;
    int progressive = transport && strcmp(transport, "progressive_download") == 0;
    int ret;

    if (c->fmt) {
        return RESULT_ALREADY_OPEN;
    }
    c->video_index = -1;
    c->audio_index = -1;

    if (progressive) {
        if (headers && *headers) {
            size_t n = strlen(headers) + 3;
            char *h = malloc(n);
            snprintf(h, n, "%s\r\n", headers);
            av_dict_set(&opts, "headers", h, 0);
            free(h);
        }
        if (cert) av_dict_set(&opts, "cert_file", cert, 0);
        if (key) av_dict_set(&opts, "key_file", key, 0);
        if (ca) av_dict_set(&opts, "ca_file", ca, 0);
        av_dict_set(&opts, "tls_verify", tls_verify ? "1" : "0", 0);
    } else {
        av_dict_set(&opts, "rtsp_transport", transport ? transport : "tcp", 0);
        /* libavformat's RTSP client has no option for extra request headers; they ride on the
         * User-Agent line it writes into every request. */
        if (headers && *headers) {
            const char *agent = LIBAVFORMAT_IDENT;
            size_t n = strlen(agent) + strlen(headers) + 3;
            char *ua = malloc(n);
            snprintf(ua, n, "%s\r\n%s", agent, headers);
            av_dict_set(&opts, "user_agent", ua, 0);
            free(ua);
        }
        /* Hold PLAY back until the start position is set, so the first PLAY carries its Range. */
        if (position_sec > 0) {
            av_dict_set(&opts, "initial_pause", "1", 0);
        }
    }

    c->fmt = avformat_alloc_context();
    if (!c->fmt) {
        av_dict_free(&opts);
        return AVERROR(ENOMEM);
    }
    c->fmt->interrupt_callback.callback = interrupt_callback;
    c->fmt->interrupt_callback.opaque = c;

    ret = avformat_open_input(&c->fmt, url, NULL, &opts);
    av_dict_free(&opts);
    if (ret < 0) {
        c->fmt = NULL;
        return ret;
    }

    if (!progressive && position_sec > 0) {
        int64_t ts = position_sec * AV_TIME_BASE;
        ret = avformat_seek_file(c->fmt, -1, INT64_MIN, ts, ts, 0);
        if (ret >= 0) {
            ret = av_read_play(c->fmt);
        }
        if (ret < 0) {
            close_input(c);
            return ret;
        }
    }

    if (avformat_find_stream_info(c->fmt, NULL) < 0) {
        close_input(c);
        return atomic_load(&c->cancelled) ? AVERROR_EXIT : RESULT_NO_STREAM_INFO;
    }

    c->video_index = av_find_best_stream(c->fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    if (c->video_index < 0) {
        close_input(c);
        return RESULT_NO_VIDEO_STREAM;
    }
    c->audio_index = av_find_best_stream(c->fmt, AVMEDIA_TYPE_AUDIO, -1, c->video_index, NULL, 0);
    if (c->audio_index < 0) {
        c->audio_index = -1;
    }

    if (progressive && position_sec > 0) {
        int64_t ts = position_sec * AV_TIME_BASE;
        ret = avformat_seek_file(c->fmt, -1, INT64_MIN, ts, ts, 0);
        if (ret < 0) {
            close_input(c);
            return ret;
        }
    }
    if (debug_enabled) {
        av_dump_format(c->fmt, 0, url, 0);
    }
    return 0;
}

static AVStream *video_stream(Client *c) {
    return c->fmt && c->video_index >= 0 ? c->fmt->streams[c->video_index] : NULL;
}

static AVStream *audio_stream(Client *c) {
    return c->fmt && c->audio_index >= 0 ? c->fmt->streams[c->audio_index] : NULL;
}

static jbyteArray new_byte_array(JNIEnv *env, const uint8_t *data, int size) {
    jbyteArray array = (*env)->NewByteArray(env, size);
    if (array && size > 0) {
        (*env)->SetByteArrayRegion(env, array, 0, size, (const jbyte *) data);
    }
    return array;
}

static jobject new_frame(JNIEnv *env, jlong timestamp, jint status, jbyteArray data, jint type) {
    jclass cls = (*env)->FindClass(env, FRAME_CLASS);
    if (!cls) {
        return NULL;
    }
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(JI[BI)V");
    jobject frame = ctor ? (*env)->NewObject(env, cls, ctor, timestamp, status, data, type) : NULL;
    (*env)->DeleteLocalRef(env, cls);
    return frame;
}

static jobject new_time_info(JNIEnv *env, Client *c, AVStream *st) {
    jclass cls = (*env)->FindClass(env, TIME_INFO_CLASS);
    if (!cls) {
        return NULL;
    }
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(IILjava/lang/String;)V");
    AVDictionaryEntry *created = av_dict_get(c->fmt->metadata, "creation_time", NULL, 0);
    jstring creation = created ? (*env)->NewStringUTF(env, created->value) : NULL;
    jobject info = ctor ? (*env)->NewObject(env, cls, ctor, st->time_base.num, st->time_base.den, creation) : NULL;
    (*env)->DeleteLocalRef(env, cls);
    return info;
}

/* ---- NativeRtspClient ---- */

JNIEXPORT void JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeEnableDebug(JNIEnv *env, jclass cls) {
    debug_enabled = 1;
    av_log_set_level(LOG_LEVEL_DEBUG);
}

JNIEXPORT void JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeDisableDebug(JNIEnv *env, jclass cls) {
    debug_enabled = 0;
    av_log_set_level(LOG_LEVEL_NORMAL);
}

JNIEXPORT jlong JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeNewRtspClientInstance(JNIEnv *env, jclass cls) {
    Client *c = calloc(1, sizeof(Client));
    if (!c) {
        return INT64_MIN;
    }
    pthread_mutex_init(&c->op_lock, NULL);
    atomic_init(&c->cancelled, 0);
    c->refs = 1;
    c->video_index = -1;
    c->audio_index = -1;

    pthread_mutex_lock(&table_lock);
    if (table_count == table_capacity) {
        size_t capacity = table_capacity ? table_capacity * 2 : 16;
        Client **grown = realloc(table, capacity * sizeof(Client *));
        if (!grown) {
            pthread_mutex_unlock(&table_lock);
            pthread_mutex_destroy(&c->op_lock);
            free(c);
            return INT64_MIN;
        }
        table = grown;
        table_capacity = capacity;
    }
    c->id = next_id++;
    table[table_count++] = c;
    pthread_mutex_unlock(&table_lock);
    return c->id;
}

JNIEXPORT void JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeDestroyRtspClient(JNIEnv *env, jclass cls, jlong ptr) {
    Client *c = NULL;
    pthread_mutex_lock(&table_lock);
    for (size_t i = 0; i < table_count; i++) {
        if (table[i]->id == ptr) {
            c = table[i];
            table[i] = table[--table_count];
            break;
        }
    }
    pthread_mutex_unlock(&table_lock);
    if (!c) {
        return;
    }
    atomic_store(&c->cancelled, 1);
    pthread_mutex_lock(&c->op_lock);
    close_input(c);
    pthread_mutex_unlock(&c->op_lock);
    release(c);
}

JNIEXPORT jint JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeOpenStream(
        JNIEnv *env, jobject thiz, jstring url, jstring transport, jlong position_sec, jboolean only_rtsp_auth,
        jstring headers, jstring cert, jstring key, jstring ca, jboolean tls_verify, jlong ptr) {
    Client *c = acquire(ptr);
    if (!c) {
        return AVERROR(EINVAL);
    }
    char *u = dup_string(env, url), *t = dup_string(env, transport), *h = dup_string(env, headers);
    char *ce = dup_string(env, cert), *k = dup_string(env, key), *a = dup_string(env, ca);
    /* The credentials in the URL answer whichever challenge comes (tunnel or RTSP); which one
     * the camera sends is its choice, so only_rtsp_auth needs nothing more here. */
    (void) only_rtsp_auth;

    pthread_mutex_lock(&c->op_lock);
    int ret = u ? open_input(c, u, t, position_sec, h, ce, k, a, tls_verify) : AVERROR(EINVAL);
    pthread_mutex_unlock(&c->op_lock);

    free(u); free(t); free(h); free(ce); free(k); free(a);
    release(c);
    return ret;
}

JNIEXPORT jintArray JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeGetVideoResolution(JNIEnv *env, jobject thiz, jlong ptr) {
    Client *c = acquire(ptr);
    jintArray result = NULL;
    if (!c) {
        return NULL;
    }
    pthread_mutex_lock(&c->op_lock);
    AVStream *st = video_stream(c);
    if (st) {
        jint size[2] = {st->codecpar->width, st->codecpar->height};
        result = (*env)->NewIntArray(env, 2);
        if (result) {
            (*env)->SetIntArrayRegion(env, result, 0, 2, size);
        }
    }
    pthread_mutex_unlock(&c->op_lock);
    release(c);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeReadFrame(JNIEnv *env, jobject thiz, jlong ptr) {
    Client *c = acquire(ptr);
    jobject frame = NULL;
    if (!c) {
        return NULL;
    }
    pthread_mutex_lock(&c->op_lock);
    if (!c->fmt) {
        frame = new_frame(env, 0, STATUS_UNKNOWN_ERROR, NULL, TYPE_UNKNOWN);
    } else {
        AVPacket *pkt = av_packet_alloc();
        int ret = av_read_frame(c->fmt, pkt);
        if (ret == AVERROR_EOF) {
            frame = new_frame(env, 0, STATUS_EOF, NULL, TYPE_UNKNOWN);
        } else if (ret == AVERROR(EAGAIN)) {
            frame = NULL;
        } else if (ret < 0) {
            if (debug_enabled) {
                char msg[AV_ERROR_MAX_STRING_SIZE];
                av_strerror(ret, msg, sizeof(msg));
                av_log(NULL, AV_LOG_DEBUG, "ffmpeg-wrapper: read failed: %s\n", msg);
            }
            frame = new_frame(env, 0, STATUS_UNKNOWN_ERROR, NULL, TYPE_UNKNOWN);
        } else if (pkt->stream_index == c->video_index || pkt->stream_index == c->audio_index) {
            int video = pkt->stream_index == c->video_index;
            jlong ts = pkt->pts != AV_NOPTS_VALUE ? pkt->pts : (pkt->dts != AV_NOPTS_VALUE ? pkt->dts : 0);
            jint status = video && (pkt->flags & AV_PKT_FLAG_KEY) ? STATUS_KEY_FRAME : STATUS_OK;
            jbyteArray data = new_byte_array(env, pkt->data, pkt->size);
            if (data) {
                frame = new_frame(env, ts, status, data, video ? TYPE_VIDEO : TYPE_AUDIO);
                (*env)->DeleteLocalRef(env, data);
            }
        }
        av_packet_free(&pkt);
    }
    pthread_mutex_unlock(&c->op_lock);
    release(c);
    return frame;
}

static jbyteArray extradata_of(JNIEnv *env, jlong ptr, int audio) {
    Client *c = acquire(ptr);
    jbyteArray result = NULL;
    if (!c) {
        return NULL;
    }
    pthread_mutex_lock(&c->op_lock);
    AVStream *st = audio ? audio_stream(c) : video_stream(c);
    if (st && st->codecpar->extradata_size > 0) {
        result = new_byte_array(env, st->codecpar->extradata, st->codecpar->extradata_size);
    }
    pthread_mutex_unlock(&c->op_lock);
    release(c);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeGetVideoConfigurationData(JNIEnv *env, jobject thiz, jlong ptr) {
    return extradata_of(env, ptr, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeGetAudioConfigurationData(JNIEnv *env, jobject thiz, jlong ptr) {
    return extradata_of(env, ptr, 1);
}

JNIEXPORT void JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeCloseStream(JNIEnv *env, jobject thiz, jlong ptr) {
    Client *c = acquire(ptr);
    if (!c) {
        return;
    }
    /* A read still running on another thread gives up at once. */
    atomic_store(&c->cancelled, 1);
    pthread_mutex_lock(&c->op_lock);
    close_input(c);
    pthread_mutex_unlock(&c->op_lock);
    release(c);
}

JNIEXPORT jint JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativePauseStream(JNIEnv *env, jobject thiz, jlong ptr) {
    Client *c = acquire(ptr);
    int ret = AVERROR(EINVAL);
    if (!c) {
        return ret;
    }
    pthread_mutex_lock(&c->op_lock);
    if (c->fmt) {
        ret = av_read_pause(c->fmt);
    }
    pthread_mutex_unlock(&c->op_lock);
    release(c);
    return ret;
}

JNIEXPORT void JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeResumeStream(JNIEnv *env, jobject thiz, jlong ptr) {
    Client *c = acquire(ptr);
    if (!c) {
        return;
    }
    pthread_mutex_lock(&c->op_lock);
    if (c->fmt) {
        av_read_play(c->fmt);
    }
    pthread_mutex_unlock(&c->op_lock);
    release(c);
}

static jobject time_info_of(JNIEnv *env, jlong ptr, int audio) {
    Client *c = acquire(ptr);
    jobject result = NULL;
    if (!c) {
        return NULL;
    }
    pthread_mutex_lock(&c->op_lock);
    AVStream *st = audio ? audio_stream(c) : video_stream(c);
    if (st) {
        result = new_time_info(env, c, st);
    }
    pthread_mutex_unlock(&c->op_lock);
    release(c);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeGetVideoTimeBaseInfo(JNIEnv *env, jobject thiz, jlong ptr) {
    return time_info_of(env, ptr, 0);
}

JNIEXPORT jobject JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeGetAudioTimeBaseInfo(JNIEnv *env, jobject thiz, jlong ptr) {
    return time_info_of(env, ptr, 1);
}

static void notify_progress(JNIEnv *env, jobject thiz, double progress) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID notify = (*env)->GetMethodID(env, cls, "notifyProgress", "(D)V");
    if (notify) {
        (*env)->CallVoidMethod(env, thiz, notify, progress);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

/*
 * Copies duration_sec seconds of the stream from position_sec on into an MP4 file, starting at the
 * first video key frame, without re-encoding. Progress goes to notifyProgress as it is written.
 */
static int export_clip(JNIEnv *env, jobject thiz, Client *c, const char *out_path, int64_t duration_sec) {
    AVFormatContext *out = NULL;
    AVPacket *pkt = NULL;
    int map[2] = {c->video_index, c->audio_index};
    int out_index[2] = {-1, -1};
    int64_t start_us = AV_NOPTS_VALUE;
    int64_t last_dts[2] = {AV_NOPTS_VALUE, AV_NOPTS_VALUE};
    int64_t duration_us = duration_sec * AV_TIME_BASE;
    double reported = 0;
    int ret;

    ret = avformat_alloc_output_context2(&out, NULL, "mp4", out_path);
    if (ret < 0) {
        return ret;
    }
    for (int i = 0; i < 2; i++) {
        if (map[i] < 0) {
            continue;
        }
        AVStream *in_st = c->fmt->streams[map[i]];
        AVStream *out_st = avformat_new_stream(out, NULL);
        if (!out_st) {
            ret = AVERROR(ENOMEM);
            goto done;
        }
        ret = avcodec_parameters_copy(out_st->codecpar, in_st->codecpar);
        if (ret < 0) {
            goto done;
        }
        out_st->codecpar->codec_tag = 0;
        out_st->time_base = in_st->time_base;
        out_index[i] = out_st->index;
    }
    AVIOInterruptCB cb = {interrupt_callback, c};
    ret = avio_open2(&out->pb, out_path, AVIO_FLAG_WRITE, &cb, NULL);
    if (ret < 0) {
        goto done;
    }
    ret = avformat_write_header(out, NULL);
    if (ret < 0) {
        goto done;
    }

    pkt = av_packet_alloc();
    for (;;) {
        ret = av_read_frame(c->fmt, pkt);
        if (ret == AVERROR_EOF) {
            ret = 0;
            break;
        }
        if (ret == AVERROR(EAGAIN)) {
            continue;
        }
        if (ret < 0) {
            goto done;
        }
        int which = pkt->stream_index == map[0] ? 0 : (pkt->stream_index == map[1] ? 1 : -1);
        if (which < 0) {
            av_packet_unref(pkt);
            continue;
        }
        AVStream *in_st = c->fmt->streams[pkt->stream_index];
        if (pkt->pts == AV_NOPTS_VALUE) pkt->pts = pkt->dts;
        if (pkt->dts == AV_NOPTS_VALUE) pkt->dts = pkt->pts;
        if (start_us == AV_NOPTS_VALUE) {
            /* The clip opens on a video key frame so it can be played from its first frame. */
            if (which != 0 || !(pkt->flags & AV_PKT_FLAG_KEY) || pkt->dts == AV_NOPTS_VALUE) {
                av_packet_unref(pkt);
                continue;
            }
            start_us = av_rescale_q(pkt->dts, in_st->time_base, AV_TIME_BASE_Q);
        }
        if (pkt->dts == AV_NOPTS_VALUE) {
            av_packet_unref(pkt);
            continue;
        }
        int64_t elapsed_us = av_rescale_q(pkt->dts, in_st->time_base, AV_TIME_BASE_Q) - start_us;
        if (which == 0 && elapsed_us >= duration_us) {
            av_packet_unref(pkt);
            break;
        }
        if (elapsed_us < 0) {
            av_packet_unref(pkt);
            continue;
        }
        int64_t offset = av_rescale_q(start_us, AV_TIME_BASE_Q, in_st->time_base);
        pkt->pts -= offset;
        pkt->dts -= offset;
        if (last_dts[which] != AV_NOPTS_VALUE && pkt->dts <= last_dts[which]) {
            int64_t shift = last_dts[which] + 1 - pkt->dts;
            pkt->dts += shift;
            if (pkt->pts < pkt->dts) pkt->pts = pkt->dts;
        }
        last_dts[which] = pkt->dts;
        pkt->stream_index = out_index[which];
        pkt->pos = -1;
        av_packet_rescale_ts(pkt, in_st->time_base, out->streams[out_index[which]]->time_base);
        ret = av_interleaved_write_frame(out, pkt);
        if (ret < 0) {
            goto done;
        }
        double progress = duration_us > 0 ? (double) elapsed_us / duration_us : 1.0;
        if (progress - reported >= 0.01) {
            reported = progress;
            notify_progress(env, thiz, progress);
        }
    }
    if (start_us == AV_NOPTS_VALUE) {
        ret = AVERROR_INVALIDDATA;
        goto done;
    }
    ret = av_write_trailer(out);
    if (ret >= 0) {
        notify_progress(env, thiz, 1.0);
        ret = 0;
    }

done:
    av_packet_free(&pkt);
    if (out) {
        if (out->pb) {
            avio_closep(&out->pb);
        }
        avformat_free_context(out);
    }
    if (atomic_load(&c->cancelled) && ret >= 0) {
        ret = AVERROR_EXIT;
    }
    return ret;
}

JNIEXPORT jint JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeExportClip(
        JNIEnv *env, jobject thiz, jstring url, jstring transport, jstring export_path, jlong position_sec,
        jlong duration_sec, jboolean only_rtsp_auth, jstring headers, jlong ptr) {
    Client *c = acquire(ptr);
    if (!c) {
        return AVERROR(EINVAL);
    }
    char *u = dup_string(env, url), *t = dup_string(env, transport), *h = dup_string(env, headers);
    char *out = dup_string(env, export_path);
    (void) only_rtsp_auth;

    pthread_mutex_lock(&c->op_lock);
    int ret = u && out ? open_input(c, u, t, position_sec, h, NULL, NULL, NULL, 0) : AVERROR(EINVAL);
    if (ret == 0) {
        ret = export_clip(env, thiz, c, out, duration_sec);
        close_input(c);
    }
    pthread_mutex_unlock(&c->op_lock);

    free(u); free(t); free(h); free(out);
    release(c);
    return ret;
}

JNIEXPORT void JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeCancel(JNIEnv *env, jobject thiz, jlong ptr) {
    Client *c = acquire(ptr);
    if (c) {
        atomic_store(&c->cancelled, 1);
        release(c);
    }
}

JNIEXPORT jstring JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeGetVideoCodecName(JNIEnv *env, jobject thiz, jlong ptr) {
    Client *c = acquire(ptr);
    jstring name = NULL;
    if (!c) {
        return NULL;
    }
    pthread_mutex_lock(&c->op_lock);
    AVStream *st = video_stream(c);
    if (st) {
        name = (*env)->NewStringUTF(env, avcodec_get_name(st->codecpar->codec_id));
    }
    pthread_mutex_unlock(&c->op_lock);
    release(c);
    return name;
}

static jstring error_message(JNIEnv *env, jint code) {
    char msg[AV_ERROR_MAX_STRING_SIZE];
    av_strerror(code, msg, sizeof(msg));
    return (*env)->NewStringUTF(env, msg);
}

/* Overloaded in Java, so both carry the long JNI names. */
JNIEXPORT jstring JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeGetAvResultCodeMessage__I(JNIEnv *env, jobject thiz, jint code) {
    return error_message(env, code);
}

JNIEXPORT jstring JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeGetAvResultCodeMessage__IJ(JNIEnv *env, jclass cls, jint code, jlong ptr) {
    return error_message(env, code);
}

JNIEXPORT jint JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeStreamHasAudio(JNIEnv *env, jobject thiz, jlong ptr) {
    Client *c = acquire(ptr);
    int has = 0;
    if (!c) {
        return 0;
    }
    pthread_mutex_lock(&c->op_lock);
    has = audio_stream(c) != NULL;
    pthread_mutex_unlock(&c->op_lock);
    release(c);
    return has;
}

JNIEXPORT jintArray JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRtspClient_nativeGetAudioParameters(JNIEnv *env, jobject thiz, jlong ptr) {
    Client *c = acquire(ptr);
    jintArray result = NULL;
    if (!c) {
        return NULL;
    }
    pthread_mutex_lock(&c->op_lock);
    AVStream *st = audio_stream(c);
    if (st) {
        AVCodecParameters *p = st->codecpar;
        jint params[4] = {p->sample_rate, (jint) p->bit_rate, p->ch_layout.nb_channels, p->codec_id};
        result = (*env)->NewIntArray(env, 4);
        if (result) {
            (*env)->SetIntArrayRegion(env, result, 0, 4, params);
        }
    }
    pthread_mutex_unlock(&c->op_lock);
    release(c);
    return result;
}

/* ---- NativeRemuxing ---- */

/* Copies every audio, video and subtitle stream of in_path into out_path, whose container follows
 * from its file name. */
JNIEXPORT jint JNICALL Java_com_dortedex_mobileapps_rtspclient_lib_NativeRemuxing_nativeRemux(JNIEnv *env, jclass cls, jstring jin, jstring jout) {
    char *in_path = dup_string(env, jin), *out_path = dup_string(env, jout);
    AVFormatContext *in = NULL, *out = NULL;
    AVPacket *pkt = NULL;
    int *map = NULL;
    int ret;

    if (!in_path || !out_path) {
        ret = AVERROR(EINVAL);
        goto done;
    }
    if ((ret = avformat_open_input(&in, in_path, NULL, NULL)) < 0) goto done;
    if ((ret = avformat_find_stream_info(in, NULL)) < 0) goto done;
    if ((ret = avformat_alloc_output_context2(&out, NULL, NULL, out_path)) < 0) goto done;

    map = calloc(in->nb_streams, sizeof(int));
    int next = 0;
    for (unsigned i = 0; i < in->nb_streams; i++) {
        AVCodecParameters *par = in->streams[i]->codecpar;
        if (par->codec_type != AVMEDIA_TYPE_VIDEO && par->codec_type != AVMEDIA_TYPE_AUDIO &&
            par->codec_type != AVMEDIA_TYPE_SUBTITLE) {
            map[i] = -1;
            continue;
        }
        AVStream *st = avformat_new_stream(out, NULL);
        if (!st) {
            ret = AVERROR(ENOMEM);
            goto done;
        }
        if ((ret = avcodec_parameters_copy(st->codecpar, par)) < 0) goto done;
        st->codecpar->codec_tag = 0;
        map[i] = next++;
    }
    if (!(out->oformat->flags & AVFMT_NOFILE)) {
        if ((ret = avio_open(&out->pb, out_path, AVIO_FLAG_WRITE)) < 0) goto done;
    }
    if ((ret = avformat_write_header(out, NULL)) < 0) goto done;

    pkt = av_packet_alloc();
    while ((ret = av_read_frame(in, pkt)) >= 0) {
        if (map[pkt->stream_index] < 0) {
            av_packet_unref(pkt);
            continue;
        }
        AVStream *in_st = in->streams[pkt->stream_index];
        pkt->stream_index = map[pkt->stream_index];
        av_packet_rescale_ts(pkt, in_st->time_base, out->streams[pkt->stream_index]->time_base);
        pkt->pos = -1;
        if ((ret = av_interleaved_write_frame(out, pkt)) < 0) goto done;
    }
    if (ret != AVERROR_EOF) goto done;
    ret = av_write_trailer(out);

done:
    av_packet_free(&pkt);
    if (in) avformat_close_input(&in);
    if (out) {
        if (out->pb && !(out->oformat->flags & AVFMT_NOFILE)) avio_closep(&out->pb);
        avformat_free_context(out);
    }
    free(map);
    free(in_path);
    free(out_path);
    return ret < 0 ? ret : 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    av_log_set_level(LOG_LEVEL_NORMAL);
    avformat_network_init();
    return JNI_VERSION_1_6;
}
