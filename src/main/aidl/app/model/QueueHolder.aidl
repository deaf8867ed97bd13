package app.model;

parcelable QueueHolder;
