package com.obdato.morphia.entity;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;
import com.google.code.morphia.annotations.Indexed;

import org.bson.types.ObjectId;

@Entity
public class Shelf {
	@Id ObjectId id;
	@Indexed String isbn;
}
