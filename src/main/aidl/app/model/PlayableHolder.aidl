package app.model;

parcelable PlayableHolder;
