package app.model;

parcelable QueueItem;
