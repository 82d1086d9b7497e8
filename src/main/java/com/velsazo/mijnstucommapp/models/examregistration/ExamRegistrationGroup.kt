package com.velsazo.mijnstucommapp.models.examregistration

/**
 * A group of exam registrations from GET exam_registration/grouped; callers read none of its fields yet.
 */
class ExamRegistrationGroup
