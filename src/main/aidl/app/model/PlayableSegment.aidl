package app.model;

parcelable PlayableSegment;
