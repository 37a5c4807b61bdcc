/*
 * Top-level constants shared across the notify library: string keys, each prefixed
 * notify_library_argument_, naming arguments such as push token, app id, guid, auth token and
 * notification fields, plus a worker retry limit of one.
 */
package com.privovio.notify_library.variable

// notify_library_xxx
const val ARG_PUSH_TOKEN = "notify_library_argument_token"
const val ARG_APP_ID = "notify_library_argument_app_id"
const val ARG_GUID = "notify_library_argument_guid"
const val ARG_AUTH_TOKEN = "notify_library_argument_auth_token"
const val ARG_SN = "notify_library_argument_sn"
const val ARG_COMMON_TARGET_TYPE = "notify_library_argument_common_target_type"
const val ARG_TARGET_TYPE = "notify_library_argument_target_type"
const val ARG_TITLE = "notify_library_argument_title"
const val ARG_CONTENT = "notify_library_argument_content"

// worker
const val WORKER_MAX_RETRY_COUNT = 1
